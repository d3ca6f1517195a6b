/*
 * Immutable, serializable value for one beat of the pattern, holding its BeatStatus; newDefault
 * gives a Low beat.
 */
package app.m;

import java.io.Serializable;

public final class Beat
        implements Serializable
{
  private static final long serialVersionUID = 0L;

  public static
  Beat newDefault()
  {
    return new Beat(BeatStatus.Low);
  }

  public final BeatStatus status;

  public
  Beat(BeatStatus status)
  {
    super();

    this.status = status;
  }
}
