package bejt.game;

/**
* Khi được gọi:

* Cộng tiền thưởng của đường đua hiện tại.
* Cập nhật highestUnlocked nếu đường đua hiện tại cao hơn.
* Chuyển sang đường đua kế tiếp (chỉ số tối đa là 8).
* Lưu hồ sơ, mở menu và ẩn hộp thoại.
*/
final class ChargeAction
  implements Callback
{
  public final void invoke()
  {
    RaceScene.money += RaceScene.prizes[RaceScene.trackIndex];

    if (RaceScene.trackIndex + 1 > RaceScene.highestUnlocked)
    {
      RaceScene.highestUnlocked = (RaceScene.trackIndex + 1);
    }

    // The index never goes past 8, so repeated calls on track 8 keep granting that track's prize.
    if (RaceScene.trackIndex < 8)
    {
      RaceScene.trackIndex += 1;
    }

    RaceScene.saveAllProfile();
    RaceScene.openNewGameMenu();
    GameCanvas.hideDialog();
  }
}
