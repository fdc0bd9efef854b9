//
// Dynamics: 連続時間モデルの基底クラス (4次のルンゲ・クッタ法で時間発展)
//
abstract class Dynamics{
  int n;
  double t;
  double h;
  double[] x;
  double[] dxdt;
  /**
   * Buffers allocated once and reused by every step; xnext holds the step's result until nextcopy
   * commits it.
   */
  double[] xnext, xtmp, k2, k3, k4;

  Dynamics(int n_,double h_){
    n=n_;
    h=h_;
    t=0.0;
    x=new double[n];
    dxdt=new double[n];
    xnext=new double[n];
    xtmp=new double[n];
    k2=new double[n];
    k3=new double[n];
    k4=new double[n];
  }

  abstract void derivs(double t,double[] x,double[] dxdt);

  /**
   * One Runge-Kutta step of size h from x into xnext; x and t change only in nextcopy.
   */
  void nextstep(){
    int i;
    derivs(t,x,dxdt);
    for (i=0;i<n;i++) xtmp[i]=x[i]+0.5*h*dxdt[i];
    derivs(t+0.5*h,xtmp,k2);
    for (i=0;i<n;i++) xtmp[i]=x[i]+0.5*h*k2[i];
    derivs(t+0.5*h,xtmp,k3);
    for (i=0;i<n;i++) xtmp[i]=x[i]+h*k3[i];
    derivs(t+h,xtmp,k4);
    // RK4 weights 1,2,2,1 over 6; dxdt is the slope at the start of the step.
    for (i=0;i<n;i++) xnext[i]=x[i]+h*(dxdt[i]+2.0*k2[i]+2.0*k3[i]+k4[i])/6.0;
  }

  void nextcopy(){
    System.arraycopy(xnext,0,x,0,n);
    // Time advances only here, so calling nextstep twice without nextcopy computes the same step
    // again.
    t+=h;
  }

  double gett(){
    return t;
  }

  void sett(double t_){
    t=t_;
  }

  double getx(int i){
    return x[i];
  }
}
