/*
 * Turns a slider move into a slope angle for both learners and immediately redraws the walker
 * field.
 */
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class BC_RL_ParameterBarListener implements AdjustmentListener
{
    BC_RL_Main app;
    int BarID;

    public BC_RL_ParameterBarListener(BC_RL_Main app, int BarID)
    {
        super();
	this.app=app;
	this.BarID=BarID;
    }

    public void adjustmentValueChanged(AdjustmentEvent e)
    {
	// Inverts the constructor's mapping: position 0 gives 1.2 degrees, 140 gives -5.8, and 24
	// gives 0.
	app.x[BarID]
	    =(app.barvalmax[BarID]-app.barvalmin[BarID])
	    *(-app.bar[BarID].getValue()+app.barmin[BarID])
	    /(app.barmax[BarID]-app.barmin[BarID])+app.barvalmax[BarID];
	if(BarID==0){
			app.canv.setslope_angle((app.x[BarID]*Math.PI)/180.0);
			app.canv.clearField();
			app.canv.drawBipedal();
			app.canv.drawT();
			app.canv.drawTrial();
			app.canv.drawSlope();
			app.canv.repaint();
	    }
    }
}
