/*
 * Entry point that builds the shared soft-key commands and the game canvas, then turns command
 * presses into screen changes or synthetic key presses on the canvas. The commands are static
 * fields, and the canvas adds and removes them. Each branch of commandAction replaces the canvas's
 * current commands before forwarding a key code, so the visible soft keys follow the screen the
 * key leads to. All command handling is skipped while GameScreen.inputEnabled is false.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet implements CommandListener {

    /**
     * startApp can run again after a pause, and this flag makes only the first call show the
     * canvas.
     */
    public boolean startPending = true;
    public Display display;
    public GameScreen gameCanvas;
    public static Command cancelCommand;
    public TextField numberField,  messageField;
    public static Command inviteCommand;
    public String numberText,  messageText;
    public static Command optionsCommand,  dismissCommand,  backCommand,  nextCommand,  selectCommand,  emptyCommand,  updateCommand,  resumeCommand;

    public MainMidlet() {
        display = Display.getDisplay(this);
        // Every command has type HELP and priority 1. dismissCommand has the same "Cancel" label
        // but is a separate object, and commandAction tells them apart by reference.
        MainMidlet.cancelCommand = new Command("Cancel", Command.HELP, 1);
        MainMidlet.inviteCommand = new Command("Invite", Command.HELP, 1);
        MainMidlet.optionsCommand = new Command("Options", Command.HELP, 1);
        MainMidlet.selectCommand = new Command("Select", Command.HELP, 1);
        MainMidlet.dismissCommand = new Command("Cancel", Command.HELP, 1);
        MainMidlet.nextCommand = new Command("Next", Command.HELP, 1);
        MainMidlet.backCommand = new Command("Back", Command.HELP, 1);
        MainMidlet.updateCommand = new Command("Update", Command.HELP, 1);
        MainMidlet.emptyCommand = new Command("", Command.HELP, 1);
        MainMidlet.resumeCommand = new Command("Resume", Command.HELP, 1);
        // The canvas gets this MIDlet and this listener before its first screen is set.
        gameCanvas = new GameScreen(this);
        gameCanvas.setCommandListener(this);
        gameCanvas.setScreen(10);
    }

    public final void startApp() {
        if (startPending) {
            startPending = false;
            display.setCurrent(gameCanvas);
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        // Any exception from cancelling the timer is ignored so that destroyApp still reaches the
        // gc call.
        try {
            gameCanvas.timer.cancel();
        } catch (Exception e) {
        }
        System.gc();
    }

    /**
     * Shows the invite form: a friend's phone number and a message, with Invite and Cancel.
     */
    public final void showInviteForm() {
        // The number field allows up to 20 characters and the message up to 100, with no input
        // constraint.
        numberField = new TextField("Phone number", "", 20, TextField.ANY);
        messageField = new TextField("Message", "", 100, TextField.ANY);
        Form form = new Form("Invite a friend");
        form.append(numberField);
        form.append(messageField);
        form.addCommand(inviteCommand);
        form.addCommand(cancelCommand);
        // The form uses the same listener, so its Invite and Cancel commands arrive in
        // commandAction.
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable current) {

        if (GameScreen.inputEnabled) {

            if (command == cancelCommand) {
                gameCanvas.setScreen(12);
                display.setCurrent(gameCanvas);
                return;
            } else if (command == inviteCommand) {
                numberText = numberField.getString();
                messageText = messageField.getString();
                // A number that is empty or only whitespace falls through, and the form stays on
                // screen.
                if (!numberText.trim().equals("")) {
                    gameCanvas.clearCommands();
                    gameCanvas.setScreen(92);
                    display.setCurrent(gameCanvas);
                    return;
                }
            } else if (command == optionsCommand) {
                gameCanvas.clearCommands();
                gameCanvas.addCommand(MainMidlet.selectCommand);
                gameCanvas.addCommand(MainMidlet.dismissCommand);
                // Options swaps in Select and Cancel, then forwards key code -6 to the canvas.
                gameCanvas.keyPressed(-6);
                return;
            } else if (command == dismissCommand || command == backCommand || command == nextCommand) {
                gameCanvas.clearCommands();
                // The commands added depend on which button was pressed and, for Cancel, on
                // whether the canvas is on screen 90. All three buttons then forward key code -7.
                if (command == dismissCommand) {
                    if (gameCanvas.screen == 90) {
                        gameCanvas.addCommand(optionsCommand);
                    } else {
                        gameCanvas.addCommand(updateCommand);
                        gameCanvas.addCommand(backCommand);
                    }
                } else if (command == backCommand) {
                    gameCanvas.addCommand(MainMidlet.selectCommand);
                }
                gameCanvas.keyPressed(-7);
                return;
            } else if (command == selectCommand || command == resumeCommand || command == updateCommand) {

                // Select keeps the current commands, while Update and Resume replace them. Every
                // button in this group forwards key code -6.
                if (command == updateCommand) {
                    gameCanvas.clearCommands();
                    gameCanvas.addCommand(MainMidlet.emptyCommand);
                    gameCanvas.addCommand(MainMidlet.dismissCommand);
                } else if (command == resumeCommand) {
                    gameCanvas.clearCommands();
                    gameCanvas.addCommand(MainMidlet.optionsCommand);
                }

                gameCanvas.keyPressed(-6);
                return;
            }
        }
    }
}
