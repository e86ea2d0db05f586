/*
 * Reads an InputStream one byte at a time with a single byte of lookahead: hasNext peeks and
 * caches a byte, next hands it out, and skip tests whether a literal string starts at the cached
 * byte.
 */
package com.galvovex.fit.activeandroid.util;

import java.io.IOException;
import java.io.InputStream;

public class Tokenizer
{
	//////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE MEMBERS
	//////////////////////////////////////////////////////////////////////////////////////
	
	private final InputStream	mStream;
	
	/**
	 * True while mCurrent holds a peeked byte that next has not yet returned.
	 */
	private boolean				mIsNext;
	private int					mCurrent;

	//////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	//////////////////////////////////////////////////////////////////////////////////////

	public Tokenizer(InputStream is)
	{
		mStream = is;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	//////////////////////////////////////////////////////////////////////////////////////
		
	public boolean hasNext() throws IOException
	{
		if (!mIsNext)
		{
			mIsNext = true;
			mCurrent = mStream.read();
		}
		
		return mCurrent != -1;
	}
	
	public int next() throws IOException
	{
		// Without a prior hasNext this reads a fresh byte; after one it returns the cached byte
		// instead of reading again.
		if (!mIsNext)
		{
			mCurrent = mStream.read();
		}
		
		mIsNext = false;
		
		return mCurrent;
	}

	public boolean skip(String str) throws IOException
	{
		// Can not match
		if (str == null || str.length() == 0)
		{
			return false;
		}
		
		// Can not match, wrong start char
		if (str.charAt(0) != mCurrent)
		{
			return false;
		}
		
		// Check buffered
		final int len = str.length();
		
		// Marking needs a stream that supports mark and reset; the limit len - 1 covers the rest
		// of str, because its first char already sits in mCurrent.
		mStream.mark(len - 1);
		
		for (int i = 1; i < len; i += 1)
		{
			if (mStream.read() != str.charAt(i))
			{
				mStream.reset();
				return false;
			}
		}
		
		return true;
	}
}
