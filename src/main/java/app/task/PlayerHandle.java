package app.task;

import androidx.media3.exoplayer.E_2;

/** Reaches a player through its holder. */
public final class PlayerHandle {

  public final PlayerHolder playerHolder;

  public PlayerHandle(PlayerHolder playerHolder) {
    this.playerHolder = playerHolder;
  }

  public static final class PlayerHolder {
    public final E_2 player;

    public PlayerHolder(E_2 player) {
      this.player = player;
    }
  }
}
