package bejt.game;

/**
* Trạng thái nhỏ gồm một chỉ số (mặc định -1) và một cờ hoàn tất.
*/
final class ObjectState
{
  int index;
  boolean done;

  private ObjectState(ClientHub hub)
  {
    this.index = -1;
    this.done = false;
  }

  ObjectState(ClientHub hub, ObjectState unused)
  {
    this(hub);
  }
}
