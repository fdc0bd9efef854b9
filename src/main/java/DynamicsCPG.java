/**
 * Base for CPG models whose subclasses supply an initial state and two outputs; voidloop steps
 * until tend, then rewinds t.
 */
abstract class DynamicsCPG extends Dynamics{
  DynamicsCPG(int n_,double h_){
    super(n_,h_);
  }

  abstract void initialize_x();

  void voidloop(double tend)
  {
    while (t<tend){
      nextstep();
      nextcopy();
    }
    sett(0.0);
  }

  abstract double getCPGr();
  abstract double getCPGl();
}
