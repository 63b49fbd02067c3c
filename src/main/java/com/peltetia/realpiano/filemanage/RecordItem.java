/*
 * Immutable pair of an id and a time for one recorded event.
 */
package com.peltetia.realpiano.filemanage;

public class RecordItem {
    public final int id;
	public final long time;

	public RecordItem(int id, long time)
	{
            this.id=id;
	    this.time=time;
	}

}
