/*
 * Gives subclasses a check for active tracing and log lines tagged with the runtime class name and
 * hashCode.
 */
package de.allevel.sesam.dbaccess;

class SesamObject
{
  final boolean traceOn()
  {
  	return SesamLog.traceOn();
  }
  
  final void println(int level, String msg)
  {
  	SesamLog.println(level, null, getClass().getName() + hashCode() + "." + msg);
	}
}
