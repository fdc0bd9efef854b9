//
// BipedalCPG_vdP: van der Polモデルを用いたCPGモデルのクラス
//

class BipedalCPG_vdP extends BipedalCPG {

	//
	// コンストラクタ
	//
	BipedalCPG_vdP(double epsix, double gx, double gammax, double dt_model, double dt_cpg){
		// super creates bpf; osc is assigned next because initialize reads it.
		super(dt_model,dt_cpg);
		// oscのインスタンスの宣言
		osc=new CPG_vdPcouple(epsix,gx,gammax,dt_cpg); 
		initialize();
	};

	//
	// 初期化
	//
	void initialize(){
		// 定数の設定
		kneeMax=55;
		// Knee 55 degrees, 15 degrees per unit of output and threshold 5, the same values main
		// sets again.
		hipRate=15;
		threshold=5.0;
		((CPG_vdPcouple)osc).setosc_base(0.0);
		// Servo mode with the ankle off, set on bpf directly.
		bpf.setServoMode(); bpf.unsetUseAnkle();
		// Seeds the previous outputs so the first knee test compares against the current outputs,
		// not zero.
		CPGrbak=getCPGr(); CPGlbak=getCPGl(); 
	}

	//
	// oscillatorへのアクセス
	//
	double getx(int i){ return osc.getx(i); }
	/**
	 * These overrides return the same osc values as the base class getters.
	 */
	double getCPGr(){ return osc.getCPGr(); }
	double getCPGl(){ return osc.getCPGl(); }
	void setepsi(double epsix){ ((CPG_vdPcouple)osc).setepsi(epsix); }
	void setepsi1(double epsi1x){ ((CPG_vdPcouple)osc).setepsi1(epsi1x); }
	void setepsi2(double epsi2x){ ((CPG_vdPcouple)osc).setepsi2(epsi2x); }
	void setg(double gx){ ((CPG_vdPcouple)osc).setg(gx); }
	void setg1(double g1x){ ((CPG_vdPcouple)osc).setg1(g1x); }
	void setg2(double g2x){ ((CPG_vdPcouple)osc).setg2(g2x); }
	void setgamma(double gammax){ ((CPG_vdPcouple)osc).setgamma(gammax); }
	void setgamma1(double gamma1x){ ((CPG_vdPcouple)osc).setgamma1(gamma1x); }
	void setgamma2(double gamma2x){ ((CPG_vdPcouple)osc).setgamma2(gamma2x); }
	double getepsi(){ return ((CPG_vdPcouple)osc).getepsi(); }
	double getepsi1(){ return ((CPG_vdPcouple)osc).getepsi1(); }
	double getepsi2(){ return ((CPG_vdPcouple)osc).getepsi2(); }
	double getg(){ return ((CPG_vdPcouple)osc).getg(); }
	double getgamma(){ return ((CPG_vdPcouple)osc).getgamma(); }
	double getgamma1(){ return ((CPG_vdPcouple)osc).getgamma1(); }
	double getgamma2(){ return ((CPG_vdPcouple)osc).getgamma2(); }
	void setosc_base(double surface){ ((CPG_vdPcouple)osc).setosc_base(surface); }
	double getosc_base(){ return ((CPG_vdPcouple)osc).getosc_base(); }

	/* ---------------------------------- main ---------------------------- */
	public static void main(String[] argv) {   


	// デフォルトのεとかの設定
	double epsi_def=0.100;
	double g_def=0.05;
	double gamma_def=5.0;
	// 時間刻みの指定
	double dt_model=0.00005, dt_cpg=0.0025; 
 	
	//コマンドライン引数の読み取り
	if(argv.length!=5){
		// Exactly 5 arguments are required; otherwise usage is printed and the program exits with
		// status 1.
		System.err.print("bipedal_cpg mode1 epsi(0.1) g(0.05) gamma(5) TMAX\n");
		System.err.print("  [mode1] 0: output of CPG, 1: time series of robot, 2: state of robot\n");
		System.err.print("\n");
		System.err.print("  [typical] java BipedalCPG_vdP 0  0.17 0.1 3.5 10 > tmp.dat\n");
		System.exit(1);
	}	
	int mode1=Integer.parseInt(argv[0]);
        // The defaults are overwritten by the arguments on the next lines.
        double epsix=epsi_def, gx=g_def, gammax=gamma_def;
        epsix=Double.valueOf(argv[1]).doubleValue();
        gx=Double.valueOf(argv[2]).doubleValue();
        gammax=Double.valueOf(argv[3]).doubleValue();
	double tmax=Double.valueOf(argv[4]).doubleValue();
	
	// 出力間隔の設定(CPGの離散時間dt_cpgのステップ数)
	int output_step;
        // 0.005/0.0025 is 2, plus 0.5 gives 2.5, truncated to 2: output every 0.005 time, and in
        // mode 2 every 100 steps, or 0.25 time.
        output_step=(int)(0.005/dt_cpg+0.5);
	int count=output_step;

	// クラスのインスタンスの宣言
	BipedalCPG_vdP CPG;
	CPG=new BipedalCPG_vdP(epsix,gx,gammax,dt_model,dt_cpg); 

	// 股関節・膝関節の定数の設定
	CPG.sethipRate(15.0);	
	CPG.setkneeMax(55.0);	
	
    /*************************************************************************************
     *  離散時間・連続時間モデルの時間発展                                                  * 
     *************************************************************************************/
        while(CPG.gett()<tmax){
		// CPGモデルの状態の経時変化を出力
		if(count==output_step){
			if(mode1==0){
				// Mode 0 prints the time, CPGr, oscillator variable 1, CPGl and variable 3.
				System.out.print(CPG.gett()+" "+CPG.getCPGr()+" "+CPG.getx(1)+" "+CPG.getCPGl()+" "+CPG.getx(3)+"\n");
				count=0;
			}
			else if(mode1==1){ // ロボットモデルの経時変化
			        System.out.print(CPG.gett()+" "+CPG.gethipx()+" "+CPG.gethipy()+" "+CPG.getkneerx()+" "+CPG.getkneery()+" "+CPG.getkneelx()+" "+CPG.getkneely()+" "+CPG.getfootrx()+" "+CPG.getfootry()+" "+CPG.getfootlx()+" "+CPG.getfootly()+"\n");
				count=0;
			}
			else if(mode1==3){ // 目標関節角度の経時変化
				System.out.print(CPG.gett()+" "+CPG.getAngleHipR_d()+" "+CPG.getAngleKneeR_d()+" "+CPG.getAngleHipL_d()+" "+CPG.getAngleKneeL_d()+"\n");
				count=0;
			}
		}
		// ロボットモデルの出力 (mode2指定時)
		if(count==50*output_step && mode1==2){
			System.out.print(CPG.getfootlx()+" "+CPG.getfootly()+"\n");
			System.out.print(CPG.getkneelx()+" "+CPG.getkneely()+"\n");
			System.out.print(CPG.gethipx()+" "+CPG.gethipy()+"\n");
			System.out.print(CPG.getkneerx()+" "+CPG.getkneery()+"\n");
			System.out.print(CPG.getfootrx()+" "+CPG.getfootry()+"\n");
			System.out.print("\n");
			count=0;
		}
		// Unlike the pulse-network main, no voidloop is run first, so robot control starts from
		// the oscillator's initial state.
		CPG.nextstep();
		// 転倒判定時には初期化
		if(CPG.Fell()){
			// On a fall the hip x goes to stderr, mode 2 prints "#", and only the robot is reset.
			System.err.print(CPG.gethipx()+"\n");
			if(mode1==2)
				System.out.print("#\n");
			CPG.initialize_model();
		}
		count++;
	}
/* ---------------------------------- End of main ---------------------------- */ 
	}
}
