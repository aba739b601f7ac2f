package bejt.game;

/**
* Lớp nhỏ giữ một tên và một Callback tương ứng.
*/
public final class NameHandlerPair
{
  public String name;
  public Callback handler;

  /**
   * Both fields are public and mutable, and nothing here checks name or handler.
   */
  public NameHandlerPair(String name, Callback handler)
  {
    this.name = name;
    this.handler = handler;
  }
}
