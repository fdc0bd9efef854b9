/**
 * Simulates two van der Pol-type oscillators in a 4-entry state, x[0],x[1] and x[2],x[3], each
 * coupled through its first variable to the other's by gain g1 or g2. The setters apply one value
 * to both oscillators or to each one separately. getCPGr and getCPGl return x[0] and x[2] shifted
 * by osc_base.
 */
class CPG_vdPcouple extends DynamicsCPG{
  double epsilon1;
  double epsilon2;
  double g1;
  double g2;
  double gamma1;
  double gamma2;
  double osc_base;

  CPG_vdPcouple(double epsi,double g,double gamma,double h){
    super(4,h);
    setepsi(epsi);
    setg(g);
    setgamma(gamma);
    osc_base=0.0;

    for (int i=0;i<n;i++){
      x[i]=0.0;
      dxdt[i]=0.0;
    }

    initialize_x();
  }

  void derivs(double t,double[] x_,double[] dxdt_){
    
      // The first variable follows gamma·(epsilon(x − x³/3) − y − g(other − x)); with this sign, a
      // positive g pushes x away from the other oscillator's value.
      dxdt_[0]=gamma1*
	(epsilon1*(x_[0]-x_[0]*x_[0]*x_[0]/3.0)-x_[1]-g1*(x_[2]-x_[0]));
      dxdt_[1]=gamma1*x_[0];

      dxdt_[2]=gamma2*
	(epsilon2*(x_[2]-x_[2]*x_[2]*x_[2]/3.0)-x_[3]-g2*(x_[0]-x_[2]));
      dxdt_[3]=gamma2*x_[2];
    
  }

  void initialize_x(){
    // The two oscillators start in mirror-image states, (0.1, 2.8) against (−0.1, −2.8).
    x[0]=0.1;
    x[1]=2.8;
    x[2]=-0.1;
    x[3]=-2.8;
  }

  double getCPGr() {
    return this.getx(0)-osc_base;
  }

  double getCPGl() {
    return this.getx(2)-osc_base;
  }

  void setepsi(double epsi) {
    setepsi1(epsi);
    setepsi2(epsi);
  }

  void setepsi1(double e) {
    epsilon1=e;
  }

  void setepsi2(double e) {
    epsilon2=e;
  }

  void setg(double gg) {
    setg1(gg);
    setg2(gg);
  }

  void setg1(double gg) {
    g1=gg;
  }

  void setg2(double gg) {
    g2=gg;
  }

  void setgamma(double gm) {
    setgamma1(gm);
    setgamma2(gm);
  }

  void setgamma1(double gm) {
    gamma1=gm;
  }

  void setgamma2(double gm) {
    gamma2=gm;
  }

  void setosc_base(double oscb) {
    osc_base=oscb;
  }

  double getepsi() {
    return epsilon1;
  }

  double getepsi1() {
    return epsilon1;
  }

  double getepsi2() {
    return epsilon2;
  }

  double getg() {
    return g1;
  }  

  double getg1() {
    return g1;
  }  

  double getg2() {
    return g2;
  }

  double getgamma() {
    return gamma1;
  }

  double getgamma1() {
    return gamma1;
  }

  double getgamma2() {
    return gamma2;
  }

  double getosc_base() {
    return osc_base;
  }
}
