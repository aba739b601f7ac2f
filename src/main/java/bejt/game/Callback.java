package bejt.game;

/**
* Hành động gắn với một lựa chọn (nút hộp thoại, ô nhập tên).
*/
public interface Callback
{
  /**
   * Runs after the dialog keys are cleared, so it starts with no key pressed.
   */
  void invoke();
}
