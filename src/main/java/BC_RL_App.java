/*
 * Applet that shows a single BC_RL_Main component in its content pane.
 */
import javax.swing.JApplet;

public class BC_RL_App extends JApplet
{
    BC_RL_Main b;
    public void init()
    {
        b = new BC_RL_Main();
        getContentPane().add(b);
    }
}
