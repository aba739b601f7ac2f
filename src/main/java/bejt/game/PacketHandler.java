/*
 * Client-side dispatcher that runs on BtClient's receive thread and acts on server packets by
 * type. It applies lobby answers and updates to LobbyScreen, and race events to the static
 * RaceScene tables, for the types ClientHub and its broadcasts send. Long work here, such as the
 * one-second sleep for type 7, delays every packet queued behind it.
 */
package bejt.game;

public final class PacketHandler {
    public BtClient btClient = new BtClient(this);

    public final void dispatch(Packet packet) {
        int type = packet.getType();
        switch (type) {
            default:
                break;
            // Type 2 is the server's reply to a duplicate login name.
            case 2:
                this.btClient.reset();
                GameCanvas.screenState = 4;
                GameCanvas.showMessage("Xin đặt tên khác");
                break;
            // Type 3 is the server's reply when no lobby slot is free.
            case 3:
                this.btClient.reset();
                GameCanvas.screenState = 4;
                GameCanvas.showMessage("Server đã đầy người");
                break;
            case 4:
                // The slot number the server assigned; the cursor starts there.
                LobbyScreen.cursor = MessageCodec.readInt(packet);
                LobbyScreen.localSlot = LobbyScreen.cursor;
                break;
            case 5:
                // Fields are read in the order ClientHub.broadcastSlots writes them.
                int slotIndex = MessageCodec.readInt(packet);
                LobbyScreen.slots[slotIndex].value = MessageCodec.readInt(packet);
                LobbyScreen.slots[slotIndex].character = MessageCodec.readInt(packet);
                LobbyScreen.slots[slotIndex].name = MessageCodec.readString(packet);
                break;
            case 7:
                try {
                    // This sleep blocks the receive thread for a second, so later packets wait.
                    Thread.sleep(1000L);
                } catch (InterruptedException unused) {
                }
                GameCanvas.clearKeys();
                GameCanvas.screenState = 2;
                GameMidlet.nextState = 1;
                GameMidlet.level = 1;
                // Phase -1 holds the race until the server's type 9 sets phase 0.
                RaceScene.phase = -1;
                RaceScene.phaseTimer = 0;
                Banner.show("", "sẵn sàng", 10000);
                // Starts the game loop on GameMidlet.instance in a new thread.
                new Thread(GameMidlet.instance).start();
                break;
            case 9:
                RaceScene.phase = 0;
                RaceScene.phaseTimer = 0;
                break;
            case 10:
                int pid = MessageCodec.readInt(packet);
                RaceScene.racers[pid].state = MessageCodec.readInt(packet);
                RaceScene.racers[pid].dir = MessageCodec.readInt(packet);
                RaceScene.racers[pid].x = MessageCodec.readInt(packet);
                RaceScene.racers[pid].y = MessageCodec.readInt(packet);
                RaceScene.racers[pid].velX = MessageCodec.readInt(packet);
                RaceScene.racers[pid].velY = MessageCodec.readInt(packet);
                RaceScene.racers[pid].totalMove = MessageCodec.readInt(packet);
                RaceScene.racers[pid].animTick = MessageCodec.readInt(packet);
                RaceScene.racers[pid].canMove = MessageCodec.readBoolean(packet);
                break;
            case 11:
                int collector = MessageCodec.readInt(packet);
                int itemIdx = MessageCodec.readInt(packet);
                // The item slot gets cooldown 200, and the collector now holds that item's kind.
                RaceScene.racers[collector].heldItem = RaceScene.items[itemIdx].kind;
                RaceScene.items[itemIdx].cooldown = 200;
                // Only the local player gets the banner naming the held item.
                if (collector == RaceScene.playerIndex) {
                    Banner.show("bấm phím giữa để", Player2.actionNames[RaceScene.racers[collector].heldItem], 200);
                    break;
                }
                break;
            case 12:
                int bomber = MessageCodec.readInt(packet);
                RaceScene.racers[bomber].heldItem = -1;
                // Java evaluates arguments from left to right, so these reads take slot, x, y,
                // velX and velY in the order ClientHub.broadcastBomb wrote them.
                RaceScene.launchBomb(MessageCodec.readInt(packet), MessageCodec.readInt(packet), MessageCodec.readInt(packet), MessageCodec.readInt(packet), MessageCodec.readInt(packet));
                if (bomber == RaceScene.playerIndex) {
                    Banner.show("Vừa", Player2.actionNames[0], 10);
                    break;
                }
                break;
            case 13:
                int bombVictim = MessageCodec.readInt(packet);
                int bombIdx = MessageCodec.readInt(packet);
                // The bomb is switched off and an explosion is shown 8 pixels above it before the
                // victim's new position is read.
                RaceScene.bombs[bombIdx].state = 0;
                RaceScene.showExplosion(RaceScene.bombs[bombIdx].x, RaceScene.bombs[bombIdx].y - 8);
                RaceScene.racers[bombVictim].x = MessageCodec.readInt(packet);
                RaceScene.racers[bombVictim].y = MessageCodec.readInt(packet);
                // The victim enters state 5 and is thrown back with velX -dir*16 and velY -10. For
                // example, dir 1 gives velX -16.
                RaceScene.racers[bombVictim].state = 5;
                RaceScene.racers[bombVictim].velX = (-RaceScene.racers[bombVictim].dir) << 4;
                RaceScene.racers[bombVictim].velY = -10;
                break;
            case 15:
                int shooter = MessageCodec.readInt(packet);
                RaceScene.racers[shooter].heldItem = -1;
                // Reads slot, x, y and velX, matching ClientHub.broadcastBullet.
                RaceScene.launchBullet(MessageCodec.readInt(packet), MessageCodec.readInt(packet), MessageCodec.readInt(packet), MessageCodec.readInt(packet));
                if (shooter == RaceScene.playerIndex) {
                    Banner.show("Vừa", Player2.actionNames[1], 10);
                    break;
                }
                break;
            case 16:
                int bulletVictim = MessageCodec.readInt(packet);
                int bulletIdx = MessageCodec.readInt(packet);
                // Same knock-back as the bomb hit, using the bullet's slot.
                RaceScene.bullets[bulletIdx].state = 0;
                RaceScene.showExplosion(RaceScene.bullets[bulletIdx].x, RaceScene.bullets[bulletIdx].y - 8);
                RaceScene.racers[bulletVictim].x = MessageCodec.readInt(packet);
                RaceScene.racers[bulletVictim].y = MessageCodec.readInt(packet);
                RaceScene.racers[bulletVictim].state = 5;
                RaceScene.racers[bulletVictim].velX = (-RaceScene.racers[bulletVictim].dir) << 4;
                RaceScene.racers[bulletVictim].velY = -10;
                break;
            case 17:
                int booster = MessageCodec.readInt(packet);
                RaceScene.racers[booster].heldItem = -1;
                // Matches the 50 the server sets when it applies a boost.
                RaceScene.racers[booster].boostTimer = 50;
                if (booster == RaceScene.playerIndex) {
                    Banner.show("Vừa", Player2.actionNames[2], 10);
                    break;
                }
                break;
            case 19:
                int finisher = MessageCodec.readInt(packet);
                int rank = MessageCodec.readInt(packet);
                RaceScene.racers[finisher].finished = true;
                // rank indexes rankings directly, so the server's rank value must be within that
                // array.
                RaceScene.rankings[rank] = finisher;
                if (finisher == RaceScene.playerIndex) {
                    Banner.show("", "về đích", 100);
                    // Only the local player's finish ends the race on this device.
                    RaceScene.raceFinished = true;
                    break;
                }
                break;
        }
    }
}
