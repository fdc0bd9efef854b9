/*
 * Handles button clicks by ID. ID 0 sets the reset flag, ID 1 toggles trajectory drawing on both
 * canvases, ID 2 sets AfterLearning, and any other ID does nothing.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BC_RL_ButtonListener implements ActionListener
{
    BC_RL_Main app;
    int ID;
    
    public BC_RL_ButtonListener (BC_RL_Main app,int num){
        this.app=app;
        ID=num;
    }
    public void actionPerformed (ActionEvent e){
        if (ID==0){
            app.canv.shouldReset=true;
        }
        else if (ID==1){
            app.canv.crit_canv.switchTrajectDrawing();
            app.canv.act_canv.switchTrajectDrawing();
        }
        else if (ID==2){
            app.canv.AfterLearning=true;
        }
    }
}
