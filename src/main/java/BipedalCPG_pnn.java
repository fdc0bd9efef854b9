//
// BipedalCPG_pnn: パルスニューラルネットワークモデルを用いたCPGモデル
//

class BipedalCPG_pnn extends BipedalCPG {
	
	//
	// コンストラクタ
	//
	BipedalCPG_pnn(int Nx, double rex, double rix, double Dx, 
		       double geex, double gieex, double geiix, double giix,
		       double epsiEEx, double epsiIEx, double epsiEIx, double epsiIIx,
		       double dt_modelx, double dt_cpgx){
		// super sets the time steps and creates bpf; osc must be assigned before initialize, which
		// reads the CPG outputs through osc.
		super(dt_modelx,dt_cpgx);
		// CPGモデルのインスタンスの宣言
		osc=new CPG_C1CFP2mod(Nx,rex,rix,Dx,geex,gieex,geiix,giix,epsiEEx,epsiIEx,epsiEIx,epsiIIx,dt_cpgx); 
		// Called only after osc exists, so the seeding of CPGrbak/CPGlbak reads real oscillator
		// outputs.
		initialize();
	};
	
	//
	// コンストラクタ(EE・IE・EI間の接続結合のない場合) 
	//
	BipedalCPG_pnn(int Nx, double rex, double rix, double Dx, 
		       double geex, double gieix, double epsiIIx,double dt_modelx, double dt_cpgx){
		super(dt_modelx,dt_cpgx);
		// Reduced form: the EE, IE and EI cross couplings are zero, gieex and geiix both take
		// gieix, and giix copies geex.
		double epsiEEx=0.0, epsiIEx=0.0, epsiEIx=0.0, gieex=gieix, geiix=gieix, giix=geex;
		// dt_cpg is the field that super has just set from dt_cpgx, so it holds the same value.
		osc=new CPG_C1CFP2mod(Nx,rex,rix,Dx,geex,gieex,geiix,giix,epsiEEx,epsiIEx,epsiEIx,epsiIIx,dt_cpg); 
		initialize();
	};
	
	//
	// 初期化
	//
	void initialize(){
		// 定数の設定
		kneeMax=40.0;
		// These defaults (kneeMax 40, hipRate 3800) can be overridden later; main sets hipRate to
		// 3000 and kneeMax to 55 after construction.
		hipRate=3800.0;
		// Selects servo mode and turns the ankle off on the robot model.
		setServoMode();
		unsetUseAnkle();
		// 前回のCPGr・CPGl値の設定
		CPGrbak=getCPGr(); CPGlbak=getCPGl(); 
		// 膝関節の挙動のための定数
		threshold=5.0;
	}

	//
	// BipedalCPGのoscillator変数へのアクセス
	//
	double getJe1(){ return ((CPG_C1CFP2mod)osc).getJe1(); }
	/**
	 * The cast holds because both constructors assign a CPG_C1CFP2mod to osc.
	 */
	double getJi1(){ return ((CPG_C1CFP2mod)osc).getJi1(); }
	double getJe2(){ return ((CPG_C1CFP2mod)osc).getJe2(); }
	double getJi2(){ return ((CPG_C1CFP2mod)osc).getJi2(); }
	void settau(double tau){ ((CPG_C1CFP2mod)osc).settau(tau); }
	void setD1(double D1){ ((CPG_C1CFP2mod)osc).setD1(D1); }
	void setD2(double D2){ ((CPG_C1CFP2mod)osc).setD2(D2); }
	void setgext1(double gext1){ ((CPG_C1CFP2mod)osc).setgext1(gext1); }
	void setgext2(double gext2){ ((CPG_C1CFP2mod)osc).setgext2(gext2); }
	double getD1(){ return ((CPG_C1CFP2mod)osc).getD1(); }
	double getD2(){ return ((CPG_C1CFP2mod)osc).getD2(); }
	double getgext1(){ return ((CPG_C1CFP2mod)osc).getgext1(); }
	double getgext2(){ return ((CPG_C1CFP2mod)osc).getgext2(); }
	double gettau(){ return ((CPG_C1CFP2mod)osc).gettau(); }

	/* ---------------------------------- main ---------------------------- */
	public static void main(String[] argv) { 

        // パラメータの設定
	double dt_model=0.00005, dt_cpg=0.0015; 
	
	// コマンドライン引数の読み取り
	if(argv.length!=15){
		// Exactly 15 arguments are required; any other count prints usage and exits with status 1.
		System.err.print("bipedal_cpg mode1 N re ri D gee gie gei gii epsiEE epsiIE epsiEI epsiII TDIF TMAX\n");
		System.err.print("  [mode1] 0: output of CPG, 1: time series of robot, 2: state of robot\n");
                System.err.print("\n");
		System.err.print("  [typical] java BipedalCPG_pnn 0 40 -0.025 -0.05 0.00045 4 7 7 4 0 0 0 1  0.1 10 > tmp.dat\n");
		System.exit(1);
	}	
	// Malformed numbers throw NumberFormatException, which ends the program.
	int mode1=Integer.parseInt(argv[0]);
	int N=Integer.parseInt(argv[1]);
	double re=Double.valueOf(argv[2]).doubleValue();
	double ri=Double.valueOf(argv[3]).doubleValue();
	double D=Double.valueOf(argv[4]).doubleValue(); 
	double gee=Double.valueOf(argv[5]).doubleValue();
	double gie=Double.valueOf(argv[6]).doubleValue();
	double gei=Double.valueOf(argv[7]).doubleValue();
	double gii=Double.valueOf(argv[8]).doubleValue();
	double epsiEE=Double.valueOf(argv[9]).doubleValue();
	double epsiIE=Double.valueOf(argv[10]).doubleValue();
	double epsiEI=Double.valueOf(argv[11]).doubleValue();
	double epsiII=Double.valueOf(argv[12]).doubleValue();
	double tdif=Double.valueOf(argv[13]).doubleValue();
	double tmax=Double.valueOf(argv[14]).doubleValue();

	// 出力間隔の設定(CPGの離散時間dt_cpgのステップ数)
	int output_step;
	// Steps per output: 0.005/0.0015 is about 3.33, plus 0.5 gives 3.83, truncated to 3, so output
	// comes every 3 CPG steps, or 0.0045 time.
	output_step=(int)(0.005/dt_cpg+0.5); 
	// Starting at output_step makes the first loop pass print at once.
	int count=output_step; // 出力カウンター 

	// クラスのインスタンスの宣言
	BipedalCPG_pnn CPG;
	CPG=new BipedalCPG_pnn(N,re,ri,D,gee,gie,gei,gii,epsiEE,epsiIE,epsiEI,epsiII,dt_model,dt_cpg); 

	// Replaces the values that initialize set in the constructor.
	CPG.sethipRate(3000.0); 
	CPG.setkneeMax(55);
	
    /*************************************************************************************
     *  初期化                                                                            *
     *************************************************************************************/
	// 引数を読み取って設定
	CPG.voidloop(tdif);

    /*************************************************************************************
     *  離散時間・連続時間モデルの時間発展                                                  * 
     *************************************************************************************/
        while(CPG.gett()<tmax){
		// CPGモデルの状態の経時変化を出力
		if(count==output_step){
			// Only modes 0, 1 and 3 print here and reset the counter; for mode 2 the counter keeps
			// growing.
			if(mode1==0){
				System.out.print(CPG.gett()+" "+CPG.getJe1()+" "+CPG.getJi1()+" "+CPG.getJe2()+" "+CPG.getJi2()+"\n");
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
			// In mode 2 the counter reaches 50*3=150 steps, about 0.225 time, then prints the
			// foot, knee, hip, knee and foot points in leg order, followed by a blank line.
			System.out.print(CPG.getfootlx()+" "+CPG.getfootly()+"\n");
			System.out.print(CPG.getkneelx()+" "+CPG.getkneely()+"\n");
			System.out.print(CPG.gethipx()+" "+CPG.gethipy()+"\n");
			System.out.print(CPG.getkneerx()+" "+CPG.getkneery()+"\n");
			System.out.print(CPG.getfootrx()+" "+CPG.getfootry()+"\n");
			System.out.print("\n");
			count=0;
		}
		// Each call advances the CPG clock by dt_cpg, which ends the loop once tmax is reached.
		CPG.nextstep();
		// 転倒判定時には初期化
		if(CPG.Fell()){
			// On a fall the hip x position goes to stderr, mode 2 marks the break with "#", and
			// only the robot is reset, so the CPG keeps running.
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
