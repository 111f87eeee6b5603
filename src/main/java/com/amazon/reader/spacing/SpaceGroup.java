/*
 * Collects paragraph runs that share one space value, with a count that starts at 1 for the first
 * run. addMember leaves count unchanged, so callers must update it themselves to keep it matching
 * the members.
 */
package com.amazon.reader.spacing;

import java.util.ArrayList;
import java.util.List;

public class SpaceGroup
{
	private final List<ParagraphRun> members = new ArrayList<ParagraphRun>();
	private double space;
	private int count;

	public SpaceGroup(double spaceRatio, ParagraphRun newProperty)
	{
		members.add(newProperty);
		space = spaceRatio;
		count = 1;
	}

	public final List<ParagraphRun> getMembers()
	{
		return members;
	}

	public void addMember(ParagraphRun member)
	{
		members.add(member);
	}

	public double getSpace()
	{
		return space;
	}

	public void setSpace(double space)
	{
		this.space = space;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}
}
