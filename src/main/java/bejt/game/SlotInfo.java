package bejt.game;

public final class SlotInfo {
    int index;
    String name = "";
    int value;
}
