/* Stand-in for the VoIP call-kit SDK (a closed SDK no registry serves): only the members the app calls. */
package ctrip.voip.consultwidget.listener;

public interface IConsultItemClickListener {
    void itemClick();
}
