public final class ViewLayout
{
  public int originX;
  public int originY;
  public boolean mirrored;

  public ViewLayout(boolean mirrored)
  {
    this.mirrored = mirrored;
    ViewLayout target;
    int y;
    if (this.mirrored) {
      this.originX = 25;
      target = this;
      y = 295;
    }
    else {
      this.originX = 215;
      target = this;
      y = 110;
    }
    target.originY = y;
  }
}
