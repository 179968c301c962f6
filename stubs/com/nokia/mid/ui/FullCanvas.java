// Stand-in for Nokia's FullCanvas (Nokia UI API), which no registry serves:
// a plain MIDP Canvas, since DartCanvas only calls Canvas members.
package com.nokia.mid.ui;

public abstract class FullCanvas extends javax.microedition.lcdui.Canvas
{
}
