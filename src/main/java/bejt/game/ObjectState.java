package bejt.game;

/**
* Trạng thái nhỏ gồm một chỉ số (mặc định -1) và một cờ hoàn tất.
*/
final class ObjectState
{
  int slot;
  boolean ready;

  private ObjectState(ClientHub hub)
  {
    // The slot starts unset at -1. The hub argument is not stored.
    this.slot = -1;
    this.ready = false;
  }

  ObjectState(ClientHub hub, ObjectState unused)
  {
    this(hub);
  }
}
