/*
 * Maps a newly selected radio button label to app.canv.shouldChangeCPG: 1 for the pulse network, 2
 * for van der Pol; deselection or other labels change nothing.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//
// CPGItemListener: 接続CPGの選択を変更するためのリスナー
//
class CPGItemListener implements ItemListener {
	// データ
	BC_RL_Main app;
	
	// コンストラクタ
	public CPGItemListener(BC_RL_Main app){
		this.app=app;
	}

	// CPGの選択変更
	public void itemStateChanged (ItemEvent e){
		// ラジオボタンの変更による、CPGの変更
		if (e.getStateChange()==ItemEvent.SELECTED){
			// Labels must match exactly, since equals compares the item object with the string.
			if (e.getItem().equals("Pulse Neural Network"))
				app.canv.shouldChangeCPG=1;
			else if (e.getItem().equals("van der Pol Oscillator"))
				app.canv.shouldChangeCPG=2;
		}
	}
}
