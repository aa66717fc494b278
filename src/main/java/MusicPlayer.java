/*
 * Loads two MIDI tracks from resources into Player objects at construction and starts or stops
 * them by index. playTrack starts a track only when no other is running and the device is marked
 * available; playerUpdate, registered as listener on each loaded player, clears and sets those
 * flags on device events.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {
   /**
    * Each name is also the resource path after a leading slash; trackCount follows this array's
    * length.
    */
   public String[] trackNames = new String[]{"Introduction", "Background"};
   public int trackCount;
   private Player[] players;
   private VolumeControl[] volumeControls;
   public boolean ready = false;
   private boolean deviceReady;

   public MusicPlayer() {
      this.trackCount = this.trackNames.length;
      this.createPlayers();
      this.ready = true;
      this.deviceReady = true;
   }

   /**
    * A track that fails to load leaves a null slot; stopTrack skips it and playTrack returns
    * through its outer catch.
    */
   private void createPlayers() {
      this.players = new Player[this.trackCount];
      this.volumeControls = new VolumeControl[this.trackCount];

      for (int i = 0; i < this.trackCount; ++i) {
         try {
            InputStream is = this.getClass().getResourceAsStream("/" + this.trackNames[i]);
            this.players[i] = Manager.createPlayer(is, "audio/midi");
            if (this.players[i] != null) {
               // Realizing and prefetching here leaves the player in PREFETCHED, one of the states
               // playTrack accepts for start.
               this.players[i].realize();
               this.players[i].prefetch();
               this.players[i].setLoopCount(1);
            }
         } catch (Exception e) {
         }

         if (this.players[i] != null) {
            this.players[i].addPlayerListener(this);
         }

         try {
            // For a null player the call throws and is caught, so the control stays null.
            this.volumeControls[i] = (VolumeControl)this.players[i].getControl("VolumeControl");
         } catch (Exception e) {
         }
      }

   }

   public final void stopTrack(int track) {
      // Only a running player is stopped, and a failed stop is retried once.
      if (this.players[track] != null && this.players[track].getState() == Player.STARTED) {
         try {
            this.players[track].stop();
         } catch (Exception e) {
            try {
               this.players[track].stop();
            } catch (Exception e1) {
            }
         }
      }

   }

   public final void playTrack(int track, int loopCount) {
      try {
         // The loop count is set even when the track then does not start.
         this.players[track].setLoopCount(loopCount);
         boolean playing = false;

         // do not start while any track is already playing
         for(int i = 0; i < this.trackCount; ++i) {
            if (this.players[i] != null && this.players[i].getState() == Player.STARTED) {
               playing = true;
            }
         }

         if (playing || this.players[track] == null || !this.ready || !this.deviceReady) {
            return;
         }

         try {
            // PREFETCHED and REALIZED are the states from which start() is allowed.
            if (this.players[track].getState() == Player.PREFETCHED || this.players[track].getState() == Player.REALIZED) {
               this.players[track].start();
            }
         } catch (Exception e) {
         }
      } catch (Exception e) {
      }

   }

   public final void playerUpdate(Player player, String event, Object eventData) {
      // Events are compared by reference with the PlayerListener constants; any other event leaves
      // both flags unchanged.
      if (event != PlayerListener.DEVICE_UNAVAILABLE) {
         if (event == PlayerListener.DEVICE_AVAILABLE) {
            this.ready = true;
            this.deviceReady = true;
         }

      } else {
         this.ready = false;
         this.deviceReady = false;
      }
   }
}
