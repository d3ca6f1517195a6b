/*
 * Three levels a beat can take; BeatKit stores their ordinals, so keep this order.
 */
package app.m;

public
enum BeatStatus
{
  Off,
  Low,
  High,
}
