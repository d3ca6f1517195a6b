/*
 * Enforces a caller-chosen set of allowed minimal-json parse events, throwing a RuntimeException
 * as soon as the parser reports an event whose bit is not in the current mask. Each override tests
 * its own Expectation bit, then delegates to JsonHandler. Starting a string, number, boolean, null
 * or member name narrows the mask to that item's end event, and endObjectName narrows it to
 * startObjectValue. Every other event leaves the mask alone, so subclasses call expecting() from
 * their own overrides to open the next step of the grammar they accept.
 */
package d.mje;

import com.eclipsesource.json.JsonHandler;

/**
 * Overrides JsonHandler (in minimal-json) to throw a RuntimeException (crash) when the JSON event
 * passed to a method is not an expected event.
 */
public abstract class JsonHandlerExt<A, O>
  extends JsonHandler<A, O>
{

  /**
   * Bit mask of the events currently allowed, built by Expectation.expecting; a value of zero
   * rejects every event.
   */
  private int expectations;

  /**
   * The initial mask names the events a document may begin with, such as START_OBJECT; with no
   * arguments every event throws until expecting() is called.
   */
  public JsonHandlerExt(final Expectation... expectations)
  {
    super();
    this.expectations = Expectation.expecting(expectations);
  }

  /**
   * Replaces the whole mask rather than adding to it, so a subclass must list every event it will
   * accept next.
   */
  protected void expecting(final Expectation... expectations)
  {
    this.expectations = Expectation.expecting(expectations);
  }

  private final void throwUnexpectedRuntimeException() throws RuntimeException
  {
    // Prints the mask as eight hex digits, e.g. a mask of START_OBJECT and START_STRING gives
    // "Expecting: 0x00010400".
    throw new RuntimeException(String.format("Expecting: 0x%08x", this.expectations));
  }

  @Override public A startArray()
  {
    // The masked value equals the event's bit only when that single bit is set; every override
    // below uses the same test.
    if ((this.expectations & Expectation.START_ARRAY.bits) != Expectation.START_ARRAY.bits)
    {
      throwUnexpectedRuntimeException();
    }

    return super.startArray();
  }

  @Override public void endArray(final A array)
  {
    if ((this.expectations & Expectation.END_ARRAY.bits) != Expectation.END_ARRAY.bits)
    {
      throwUnexpectedRuntimeException();
    }

    super.endArray(array);
  }

  @Override public void startArrayValue(final A array)
  {
    if ((this.expectations & Expectation.START_ARRAY_VALUE.bits) != Expectation.START_ARRAY_VALUE.bits)
    {
      throwUnexpectedRuntimeException();
    }

    super.startArrayValue(array);
  }

  @Override public void endArrayValue(final A array)
  {
    if ((this.expectations & Expectation.END_ARRAY_VALUE.bits) != Expectation.END_ARRAY_VALUE.bits)
    {
      throwUnexpectedRuntimeException();
    }

    super.endArrayValue(array);
  }

  @Override public void startBoolean()
  {
    if ((this.expectations & Expectation.START_BOOLEAN.bits) != Expectation.START_BOOLEAN.bits)
    {
      throwUnexpectedRuntimeException();
    }

    super.startBoolean();

    // Set after delegating, so only endBoolean passes next; after it the mask stays END_BOOLEAN
    // until a subclass calls expecting().
    this.expecting(Expectation.END_BOOLEAN);
  }

  @Override public void endBoolean(final boolean value)
  {
    if ((this.expectations & Expectation.END_BOOLEAN.bits) != Expectation.END_BOOLEAN.bits)
    {
      throwUnexpectedRuntimeException();
    }

    super.endBoolean(value);
  }

  @Override public void startNull()
  {
    if ((this.expectations & Expectation.START_NULL.bits) != Expectation.START_NULL.bits)
    {
      throwUnexpectedRuntimeException();
    }

    super.startNull();

    this.expecting(Expectation.END_NULL);
  }

  @Override public void endNull()
  {
    if ((this.expectations & Expectation.END_NULL.bits) != Expectation.END_NULL.bits)
    {
      throwUnexpectedRuntimeException();
    }

    super.endNull();
  }

  @Override public void startNumber()
  {
    if ((this.expectations & Expectation.START_NUMBER.bits) != Expectation.START_NUMBER.bits)
    {
      throwUnexpectedRuntimeException();
    }

    super.startNumber();

    this.expecting(Expectation.END_NUMBER);
  }

  @Override public void endNumber(final String string)
  {
    if ((this.expectations & Expectation.END_NUMBER.bits) != Expectation.END_NUMBER.bits)
    {
      throwUnexpectedRuntimeException();
    }

    super.endNumber(string);
  }

  @Override public O startObject()
  {
    if ((this.expectations & Expectation.START_OBJECT.bits) != Expectation.START_OBJECT.bits)
    {
      throwUnexpectedRuntimeException();
    }

    return super.startObject();
  }

  @Override public void endObject(final O object)
  {
    if ((this.expectations & Expectation.END_OBJECT.bits) != Expectation.END_OBJECT.bits)
    {
      throwUnexpectedRuntimeException();
    }

    super.endObject(object);
  }

  @Override public void startObjectName(final O object)
  {
    if ((this.expectations & Expectation.START_OBJECT_NAME.bits) != Expectation.START_OBJECT_NAME.bits)
    {
      throwUnexpectedRuntimeException();
    }

    super.startObjectName(object);

    // While the name is being read, only its end is accepted.
    this.expecting(Expectation.END_OBJECT_NAME);
  }

  @Override public void endObjectName(final O object, final String name)
  {
    if ((this.expectations & Expectation.END_OBJECT_NAME.bits) != Expectation.END_OBJECT_NAME.bits)
    {
      throwUnexpectedRuntimeException();
    }

    super.endObjectName(object, name);

    // Only a value start may follow a member name.
    this.expecting(Expectation.START_OBJECT_VALUE);
  }

  @Override public void startObjectValue(final O object, final String name)
  {
    if ((this.expectations & Expectation.START_OBJECT_VALUE.bits) != Expectation.START_OBJECT_VALUE.bits)
    {
      throwUnexpectedRuntimeException();
    }

    // The mask is left at START_OBJECT_VALUE, so unless an override widens it here, the value's
    // own start event, such as startString, throws.
    super.startObjectValue(object, name);
  }

  @Override public void endObjectValue(final O object, final String name)
  {
    if ((this.expectations & Expectation.END_OBJECT_VALUE.bits) != Expectation.END_OBJECT_VALUE.bits)
    {
      throwUnexpectedRuntimeException();
    }

    super.endObjectValue(object, name);
  }

  @Override public void startString()
  {
    if ((this.expectations & Expectation.START_STRING.bits) != Expectation.START_STRING.bits)
    {
      throwUnexpectedRuntimeException();
    }
    super.startString();
    // Narrowed after the check and the delegation, so the check above used the caller's mask.
    this.expecting(Expectation.END_STRING);
  }

  @Override public void endString(final String string)
  {
    if ((this.expectations & Expectation.END_STRING.bits) != Expectation.END_STRING.bits)
    {
      throwUnexpectedRuntimeException();
    }

    // The mask stays END_STRING, so any further event, even another string, throws unless a
    // subclass override calls expecting() first.
    super.endString(string);
  }

  public enum Expectation
  {

    /**
     * Each constant after NOTHING owns one distinct bit from 1 up to 1 << 17, so any combination
     * fits in one int and each is tested with a single AND.
     */
    NOTHING(0), START_ARRAY(1), END_ARRAY(1 << 1), START_ARRAY_VALUE(1 << 2),
    END_ARRAY_VALUE(1 << 3), START_BOOLEAN(1 << 4), END_BOOLEAN(1 << 5), START_NULL(1 << 6),
    END_NULL(1 << 7), START_NUMBER(1 << 8), END_NUMBER(1 << 9), START_OBJECT(1 << 10),
    END_OBJECT(1 << 11), START_OBJECT_NAME(1 << 12), END_OBJECT_NAME(1 << 13),
    START_OBJECT_VALUE(1 << 14), END_OBJECT_VALUE(1 << 15), START_STRING(1 << 16),
    END_STRING(1 << 17);

    private final int bits;

    private Expectation(final int bits)
    {
      this.bits = bits;
    }

    public static final int expecting(final Expectation... expectations)
    {
      // Starting from NOTHING's zero means no arguments give 0, and repeated constants change
      // nothing because OR is idempotent.
      int bits = NOTHING.bits;

      for (final Expectation expectation : expectations)
      {
        // Example: START_ARRAY (1) with END_ARRAY (2) gives 3.
        bits |= expectation.bits;
      }

      return bits;
    }

  }

}
