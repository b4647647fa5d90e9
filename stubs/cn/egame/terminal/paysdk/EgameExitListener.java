package cn.egame.terminal.paysdk;

/**
 * Stand-in for the pay SDK's exit listener (a billing service, not rebuilt).
 */
public interface EgameExitListener {
    void exit();

    void cancel();
}
