import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved game, kept in the first record of the RecordStore "GameProgress": the highest and last
 * scores, the checkpoint (level, lives, score, time, continues) and the server's rank and table.
 * Level -1 means there is no game to continue.
 */
public final class GameProgress {
    public static final String STORE = "GameProgress";
    /**
     * [0] the highest score, [1] the last.
     */
    public int[] scores = new int[2];
    public int level = -1;
    public int lives;
    public int score;
    public int time;
    public int continues;
    public int rank;
    public String scoreTable = "";

    /**
     * Loads the saved record; with nothing stored yet the defaults stay.
     */
    public GameProgress() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            this.scores[0] = in.readInt();
            this.scores[1] = in.readInt();
            this.level = in.readInt();
            this.lives = in.readInt();
            this.score = in.readInt();
            this.time = in.readInt();
            this.continues = in.readInt();
            this.rank = in.readInt();
            this.scoreTable = in.readUTF();
        } catch (Exception e) {
        }
    }

    /**
     * last becomes the last score, and the highest when it beats it. A failed write leaves the
     * store as it was.
     */
    public final void save(int last, int level, int lives, int score, int time, int continues, int rank, String scoreTable) {
        this.scores[1] = last;
        if (last > this.scores[0]) {
            this.scores[0] = last;
        }
        this.level = level;
        this.lives = lives;
        this.score = score;
        this.time = time;
        this.continues = continues;
        this.rank = rank;
        this.scoreTable = scoreTable;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.scores[0]);
            out.writeInt(this.scores[1]);
            out.writeInt(level);
            out.writeInt(lives);
            out.writeInt(score);
            out.writeInt(time);
            out.writeInt(continues);
            out.writeInt(rank);
            out.writeUTF(scoreTable);
            byte[] record = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(record, 0, record.length);
            } else {
                rs.setRecord(1, record, 0, record.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
