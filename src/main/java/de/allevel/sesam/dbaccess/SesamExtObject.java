/*
 * Gives subclasses tracing helpers that route messages, byte dumps and byte arrays to SesamLog.
 * Each message is prefixed with the runtime class name, so a subclass's output names that
 * subclass. The helpers without a level argument log at level 16 with no category.
 */
package de.allevel.sesam.dbaccess;

//******************************************************************************
//* Sesam standard tracing functionality                                       *
//******************************************************************************

class SesamExtObject
{

  static final boolean DEBUG = false;


  /** Whether tracing is switched on */
  static boolean traceOn()
  {
    return SesamLog.traceOn();
  }
  final void println(String msg)
  {
    SesamLog.println(16, null, getClass().getName() + "." + msg);
  }
  final void println(int level, String msg)
  {
    SesamLog.println(level, null, getClass().getName() + "." + msg);
  }

  final void printBytes(String msg, byte[] buf, int off, int len)
  {
    // The offset and length are added to the message in parentheses ahead of the dump.
    SesamLog.printBytes(16, null, getClass().getName() + "." + msg + "(" + off + "," + len + ")", buf, off, len);
  }

  final void printByteArray(String msg, byte[] buf, int off, int len)
  {
    SesamLog.printByteArray(16, null, getClass().getName() + "." + msg, buf, off, len);
  }

}
