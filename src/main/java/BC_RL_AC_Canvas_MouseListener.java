/*
 * Records a click on a map canvas: the pixel is turned into map coordinates through the canvas's
 * pix2x/pix2y, stored in nextx/nexty, and shouldNext is raised for the canvas to act on.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

//
// BC_RL_AC_Canvas_MouseListener: クリックした点をマップの座標で記録する
//
class BC_RL_AC_Canvas_MouseListener extends MouseAdapter
{
    BC_RL_AC_Canvas canv;

    public BC_RL_AC_Canvas_MouseListener(BC_RL_AC_Canvas canv){
        this.canv=canv;
    }

    public void mouseClicked(MouseEvent e){
        canv.nextx=canv.pix2x(e.getX());
        canv.nexty=canv.pix2y(e.getY());
        canv.shouldNext=true;
    }
}
