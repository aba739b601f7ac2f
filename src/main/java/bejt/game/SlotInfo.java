/*
 * Holds one lobby slot's character, player name and value (1 free, 2 taken) as ClientHub and
 * PacketHandler use it.
 */
package bejt.game;

public final class SlotInfo {
    int character;
    String name = "";
    int value;
}
