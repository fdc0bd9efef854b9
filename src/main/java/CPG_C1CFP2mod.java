class CPG_C1CFP2mod extends DynamicsCPG{
  int N;
  int M;
  double re;
  double ri;
  double re2;    /*L-CPG 側のパラメータ*/
  double ri2;
  /**
   * Diffusion strengths for population 1 and population 2; the constructor gives both the same D.
   */
  double D1;
  double D2;
  double gee;
  double gie;
  double gei;
  double gii;
  double gee2;   /*L-CPG側のパラメータ*/
  double gie2;
  double gei2;
  double gii2;
  /**
   * Inputs recomputed on every derivs call and read back by getJe1..getJi2, so they reflect
   * whatever state that call received.
   */
  double Je1;
  double Ji1;
  double Je2;
  double Ji2;
  /**
   * Cross weights: population 1's drive takes epsi-weighted input from population 2, and the
   * reverse.
   */
  double epsiEE;
  double epsiIE;
  double epsiEI;
  double epsiII;
  double tau;
  double Dsq;
 
  CPG_C1CFP2mod(int NN, double Re, double Ri, double D, double Gee , double Gie , double Gei , double Gii , double EpsiEE , double EpsiIE , double EpsiEI , double EpsiII , double h) {
    // The state length 4*(NN+1)*2 must equal M set below, since the largest index any helper
    // returns is 7(N+1)+N = M-1.
    super(4*(NN+1)*2,h);
    N=NN;
    re=Re;
    ri=Ri;

    re2=re;
    ri2=ri;

    D1=D;
    D2=D;

    gee=Gee;
    gie=Gie;
    gei=Gei;
    gii=Gii;

    gee2=gee;
    gie2=gie;
    gei2=gei;
    gii2=gii;


    epsiEE=EpsiEE;
    epsiIE=EpsiIE;
    epsiEI=EpsiEI;
    epsiII=EpsiII;

    M=4*(N+1)*2;

    // tau is fixed here rather than passed in; settau changes it later, and it scales both the
    // drift (1/tau) and the diffusion (1/(8 tau²)) terms.
    tau=0.045;
    initialize_x();
  }

  void initialize_x(){
    for (int i=0;i<M;i++){
      x[i] = 0.0;
    }

    // Only the zeroth cosine coefficients start nonzero, at 1/π; every b_0 starts at 0, which the
    // out-of-range index fallback relies on.
    x[ne_aindx(0)]=1.0/Math.PI;    
    
    x[ni_aindx(0)]=1.0/Math.PI;    
    
    x[ne2_aindx(0)]=1.0/Math.PI;    
    
    x[ni2_aindx(0)]=1.0/Math.PI;    
  }

  void derivs(double t0,double[] x_,double[] der_){
    Je1=1.0/(2.0*Math.PI);
    Ji1=1.0/(2.0*Math.PI);
    Je2=1.0/(2.0*Math.PI);
    Ji2=1.0/(2.0*Math.PI);

    // Adds (-1)^i a_i, which is the cosine series evaluated at angle π, where the sine terms
    // vanish. In the initial state every a_i with i≥1 is 0, so after doubling Je1 = 2·1/(2π) =
    // 1/π.
    for(int i=1;i<=N;i++){
      if (i%2==0){
        Je1+=x_[ne_aindx(i)];
        Ji1+=x_[ni_aindx(i)];

        Je2+=x_[ne2_aindx(i)];
        Ji2+=x_[ni2_aindx(i)];
      } else {
        Je1-=x_[ne_aindx(i)];
        Ji1-=x_[ni_aindx(i)];

        Je2-=x_[ne2_aindx(i)];
        Ji2-=x_[ni2_aindx(i)];
      }
    }
    
    Je1*=2.0;
    Ji1*=2.0;

    Je2*=2.0;
    Ji2*=2.0;

    // Cross-drive terms: the C1 terms feed population 2's inputs into population 1, and the C2
    // terms feed population 1's inputs into population 2.
    double C1Je2=(1.0/2.0)*epsiEE*Je2-(1.0/2.0)*epsiEI*Ji2;
    double C1Ji2=(1.0/2.0)*epsiIE*Je2-(1.0/2.0)*epsiII*Ji2;

    double C2Je1=(1.0/2.0)*epsiEE*Je1-(1.0/2.0)*epsiEI*Ji1;
    double C2Ji1=(1.0/2.0)*epsiIE*Je1-(1.0/2.0)*epsiII*Ji1;

    // Each Sig is a population's total drive: its own offset re or ri, half the self-weighted
    // inputs, and the cross term.
    double Sig1e=re+(1.0/2.0)*gee*Je1-(1.0/2.0)*gei*Ji1+C1Je2;
    double Sig1i=ri+(1.0/2.0)*gie*Je1-(1.0/2.0)*gii*Ji1+C1Ji2;

    double Sig2e=re2+(1.0/2.0)*gee2*Je2-(1.0/2.0)*gei2*Ji2+C2Je1;
    double Sig2i=ri2+(1.0/2.0)*gie2*Je2-(1.0/2.0)*gii2*Ji2+C2Ji1;


    
    for (int i=0;i<=N;i++) {
      if (i!=0) { //0次の係数は時間変化させない
	// Neighbour orders outside 0..N (i-2 for i=1, and i+1 or i+2 near N) resolve to b_0 of the
	// same block pair, so those terms drop out only while b_0 is 0. The first part couples a_i to
	// b at orders i-1..i+1, scaled by 1/tau; the second is the D diffusion over orders i-2..i+2,
	// divided by 8 tau².
	der_[ne_aindx(i)]=(-(Sig1e+1.0)*i*x_[ne_bindx(i)]-(Sig1e-1.0)*(1.0/2.0)*i*(x_[ne_bindx(i-1)]+x_[ne_bindx(i+1)]))/tau-D1*i*((i-1)*x_[ne_aindx(i-2)]+2*(2*i-1)*x_[ne_aindx(i-1)]+6*i*x_[ne_aindx(i)]+2*(2*i+1)*x_[ne_aindx(i+1)]+(i+1)*x_[ne_aindx(i+2)])/(8.0*tau*tau);
	der_[ne_bindx(i)]=((Sig1e+1.0)*i*x_[ne_aindx(i)]+(Sig1e-1.0)*(1.0/2.0)*i*(x_[ne_aindx(i-1)]+x_[ne_aindx(i+1)]))/tau-D1*i*((i-1)*x_[ne_bindx(i-2)]+2*(2*i-1)*x_[ne_bindx(i-1)]+6*i*x_[ne_bindx(i)]+2*(2*i+1)*x_[ne_bindx(i+1)]+(i+1)*x_[ne_bindx(i+2)])/(8.0*tau*tau);
        der_[ni_aindx(i)]=(-(Sig1i+1.0)*i*x_[ni_bindx(i)]-(Sig1i-1.0)*(1.0/2.0)*i*(x_[ni_bindx(i-1)]+x_[ni_bindx(i+1)]))/tau-D1*i*((i-1)*x_[ni_aindx(i-2)]+2*(2*i-1)*x_[ni_aindx(i-1)]+6*i*x_[ni_aindx(i)]+2*(2*i+1)*x_[ni_aindx(i+1)]+(i+1)*x_[ni_aindx(i+2)])/(8.0*tau*tau);
        der_[ni_bindx(i)]=((Sig1i+1.0)*i*x_[ni_aindx(i)]+(Sig1i-1.0)*(1.0/2.0)*i*(x_[ni_aindx(i-1)]+x_[ni_aindx(i+1)]))/tau-D1*i*((i-1)*x_[ni_bindx(i-2)]+2*(2*i-1)*x_[ni_bindx(i-1)]+6*i*x_[ni_bindx(i)]+2*(2*i+1)*x_[ni_bindx(i+1)]+(i+1)*x_[ni_bindx(i+2)])/(8.0*tau*tau);
        der_[ne2_aindx(i)]=(-(Sig2e+1.0)*i*x_[ne2_bindx(i)]-(Sig2e-1.0)*(1.0/2.0)*i*(x_[ne2_bindx(i-1)]+x_[ne2_bindx(i+1)]))/tau-D2*i*((i-1)*x_[ne2_aindx(i-2)]+2*(2*i-1)*x_[ne2_aindx(i-1)]+6*i*x_[ne2_aindx(i)]+2*(2*i+1)*x_[ne2_aindx(i+1)]+(i+1)*x_[ne2_aindx(i+2)])/(8.0*tau*tau);
        der_[ne2_bindx(i)]=((Sig2e+1.0)*i*x_[ne2_aindx(i)]+(Sig2e-1.0)*(1.0/2.0)*i*(x_[ne2_aindx(i-1)]+x_[ne2_aindx(i+1)]))/tau-D2*i*((i-1)*x_[ne2_bindx(i-2)]+2*(2*i-1)*x_[ne2_bindx(i-1)]+6*i*x_[ne2_bindx(i)]+2*(2*i+1)*x_[ne2_bindx(i+1)]+(i+1)*x_[ne2_bindx(i+2)])/(8.0*tau*tau);
        der_[ni2_aindx(i)]=(-(Sig2i+1.0)*i*x_[ni2_bindx(i)]-(Sig2i-1.0)*(1.0/2.0)*i*(x_[ni2_bindx(i-1)]+x_[ni2_bindx(i+1)]))/tau-D2*i*((i-1)*x_[ni2_aindx(i-2)]+2*(2*i-1)*x_[ni2_aindx(i-1)]+6*i*x_[ni2_aindx(i)]+2*(2*i+1)*x_[ni2_aindx(i+1)]+(i+1)*x_[ni2_aindx(i+2)])/(8.0*tau*tau);
        der_[ni2_bindx(i)]=((Sig2i+1.0)*i*x_[ni2_aindx(i)]+(Sig2i-1.0)*(1.0/2.0)*i*(x_[ni2_aindx(i-1)]+x_[ni2_aindx(i+1)]))/tau-D2*i*((i-1)*x_[ni2_bindx(i-2)]+2*(2*i-1)*x_[ni2_bindx(i-1)]+6*i*x_[ni2_bindx(i)]+2*(2*i+1)*x_[ni2_bindx(i+1)]+(i+1)*x_[ni2_bindx(i+2)])/(8.0*tau*tau);
      } else {
	der_[ne_aindx(i)]=0.0;
	der_[ne_bindx(i)]=0.0;
        der_[ni_aindx(i)]=0.0;
        der_[ni_bindx(i)]=0.0;
	der_[ne2_aindx(i)]=0.0;
	der_[ne2_bindx(i)]=0.0;
        der_[ni2_aindx(i)]=0.0;
        der_[ni2_bindx(i)]=0.0;
      }
    }
  }

  double getre(){
    return re;
  }

  double getri(){
    return ri;
  }

  int getN(){
    return N;
  }

  int getM(){
    return M;
  }

  double get_gee(){
    return gee;
  }

  double get_gie(){
    return gie;
  }

  double get_gei(){
    return gei;
  }

  double get_gii(){
    return gii;
  }

  double getD1(){
    return D1;
  }

  double getD2(){
    return D2;
  }

  /**
   * Reports gei alone; it matches gie only after setgext1 has written both.
   */
  double getgext1(){
    return gei;
  }

  double getgext2(){
    return gei2;
  }

  double gettau(){
    return tau;
  }

  double get_coef(int i){
    return x[i];
  }

  void set_coef(){
    //do nothing
  }

  /**
   * Writes any state entry directly; a nonzero value in a b_0 slot makes the out-of-range
   * neighbour terms in derivs nonzero.
   */
  void set_coef_i(int i,double num){
    x[i]=num;
  }

  void settau(double t){
    tau=t;
  }

  void setD1(double d){
    D1=d;
  }

  void setD2(double d){
    D2=d;
  }

  /**
   * Changes only population 1's gains; gei2 and gie2 are left as they were.
   */
  void setgext1(double g){
    gei=g;
    gie=g;
  }

  void setgext2(double g){
    gei2=g;
    gie2=g;
  }

  double getJe1(){
    return Je1;
  }

  double getJi1(){
    return Ji1;
  }

  double getJe2(){
    return Je2;
  }
  
  double getJi2(){
    return Ji2;
  }

  /**
   * Weighted difference 0.8·Je1 − Ji1; in the initial state both are 1/π ≈ 0.318, which gives
   * about −0.064.
   */
  double getJe1_Ji1(){
    return 0.8*getJe1()-getJi1();
  }

  double getJe2_Ji2(){
    return 0.8*getJe2()-getJi2();
  }

  double getCPGr(){
    return getJe1_Ji1();
  }

  double getCPGl(){
    return getJe2_Ji2();
  }

  // Eは興奮ニューロン，Iは抑制ニューロン
  // i = 0,1,2,...,N の次数ごとにインデクスを振る
  // a_m, b_mのフーリエ係数のインデクスがそれぞれに対して別に振られている
  // x[*]で中身にアクセスするため，1つの番号から両者をアクセスできるようにする．


  int ne_aindx(int i) {
    // Out-of-range orders, such as the i-2 and i+2 that derivs asks for, fall back to ne_bindx(0)
    // = N+1; for example, with N=3, ne_aindx(5) gives 4.
    if (i>=0 && i<=N) { 
      return i; 
    } else {
      return ne_bindx(0);
    } 
  }


  int ne_bindx(int i) {
    if (i>=0 && i<=N) {
      return i+(N+1);
    } else {
      return ne_bindx(0);
    }
  }
  

  int ni_aindx(int i) {
    if (i>=0 && i<=N) {
      // Each later block adds another N+1; out-of-range orders fall back to b_0 of the same
      // population and unit type.
      return i + 2*(N+1);
    } else {
      return ni_bindx(0);
    }
  }

  int ni_bindx(int i) {
    if (i>=0 && i<=N) {
      return i + 3*(N+1);
    } else {
      return ni_bindx(0);
    }
  }

  int ne2_aindx(int i) {
    if (i>=0 && i<=N) {
      return i + 4*(N+1);
    } else {
      return ne2_bindx(0);
    }
  }

  int ne2_bindx(int i) {
    if (i>=0 && i<=N) {
      return i + 5*(N+1);
    } else {
      return ne2_bindx(0);
    }
  }

  int ni2_aindx(int i) {
    if (i>=0 && i<=N) {
      return i + 6*(N+1);
    } else {
      return ni2_bindx(0);
    }
  }

  int ni2_bindx(int i) {
    if (i>=0 && i<=N) {
      return i + 7*(N+1);
    } else {
      return ni2_bindx(0);
    }
  }

  void print_dist(double dt){
    // Prints t, je and ji for population 1 only, sampling 0 ≤ t < 2π; dt must be positive or the
    // loop never ends. The baseline is the fixed 1/(2π), not the stored a_0.
    for (double t=0.0;t< 2.0*Math.PI;t+=dt) {
      double je=1.0/(2.0*Math.PI);
      double ji=1.0/(2.0*Math.PI);
      for (int i=1;i<=N;i++) {
        je+=(x[ne_aindx(i)]*Math.cos(i*t)+x[ne_bindx(i)]*Math.sin(i*t));
        ji+=(x[ni_aindx(i)]*Math.cos(i*t)+x[ni_bindx(i)]*Math.sin(i*t));
      }
      System.out.print(t+" "+je+" "+ji+"\n");
    }
  }

  void voidloop(double tend){
    // Saves the epsi weights so they can be put back after both runs.
    double EE=epsiEE;
    double IE=epsiIE;
    double EI=epsiEI;
    double II=epsiII;
    
    while (t<tend) {
      nextstep();
      nextcopy();
    }
    //初期値を与えなおす

    for (int i=0;i<=N;i++){
      // Resets only population 1's coefficients; population 2 keeps the state it reached in the
      // first run.
      x[ne_aindx(i)]=0.0;
      x[ne_bindx(i)]=0.0;
      x[ni_aindx(i)]=0.0;
      x[ni_bindx(i)]=0.0;
    }
    x[ne_aindx(0)]=1.0/Math.PI;
    x[ni_aindx(0)]=1.0/Math.PI;
    // Rewinds time so the second loop covers the full span from 0 to tend again.
    sett(0.0);

    while (t<tend){
      nextstep();
      nextcopy();
    }
   




    epsiEE=EE;
    epsiIE=IE;
    epsiEI=EI;
    epsiII=II;
    // Leaves t at 0, as the base-class voidloop does.
    sett(0.0);
    
  }
}
