package com.galvovex.fit.activeandroid.util;

import java.util.Comparator;

/**
 * Natural order comparison for strings, sorting without possible overflow
 * while preserving the natural notion of number.
 * 
 */
public class NaturalOrderComparator implements Comparator<Object>
{
	////////////////////////////////////////////////////////////////////////////////////
	// COMPARATOR METHODS
	////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Null safe character compare helper.
	 *
	 * @param string
	 *            The string to act on.
	 * @param position
	 *            The index to get the character from.
	 * @return The char at the specified index or NUL if the index is past
	 *         the end of the string.
	 */
	static char charAt(String string, int position)
	{
		// Reading past the end yields NUL, so callers treat the string end as a terminator without
		// bounds checks. A NUL inside the string acts the same way.
		if (position >= string.length())
		{
			return 0;
		}

		return string.charAt(position);
	}

	/**
	 * Returns an integer corresponding to the "difference" of two numbers
	 * represented as Strings in which the characters in corresponding indices
	 * differ.
	 *
	 * @param a
	 *            A first partial string starting with a run of digits
	 * @param b
	 *            A second partial string starting with a run of digits
	 * @return A positive integer if the first number is the greater of the two;
	 *         A negative integer if the second number is the greater of the two
	 *         and 0 if they are equal.
	 */
	int compareRight(String a, String b)
	{
		// bias keeps the first differing digit, but a longer digit run wins outright. For "123" vs
		// "99", bias becomes -1 at index 0, yet index 2 returns +1 because only a still has a
		// digit.
		int bias = 0;

		for (int i = 0 ; ; i++)
		{
			char ca = charAt(a, i);
			char cb = charAt(b, i);

			if (!Character.isDigit(ca) && !Character.isDigit(cb))
			{
				return bias;
			}
			else if (!Character.isDigit(ca))
			{
				return -1;
			}
			else if (!Character.isDigit(cb))
			{
				return +1;
			}
			else if (ca < cb)
			{
				if (bias == 0)
				{
					bias = -1;
				}
			}
			else if (ca > cb)
			{
				if (bias == 0)
				{
					bias = +1;
				}
			}
			else if (ca == 0 && cb == 0)
			{
				return bias;
			}
		}
	}

	/**
	 * Compares the first object with the second object for order. Returns a
	 * negative integer, zero, or a positive integer as the first is less than,
	 * equal to, or greater than the second.
	 *
	 * @param o1
	 *            the first object to compare
	 * @param o2
	 *            the second object to compare
	 * @return a negative integer, zero, or a positive integer as the first
	 *         object is less than, equal to, or greater than the second.
	 */
	@Override
	public int compare(Object o1, Object o2)
	{
		// Compares toString() forms, so neither argument may be null.
		String a = o1.toString();
		String b = o2.toString();

		int ia = 0;
		int ib = 0;
		int nza = 0;
		int nzb = 0;
		char ca;
		char cb;
		int result;

		while (true)
		{
			// only count the number of zeroes leading the last number compared
			nza = nzb = 0;

			ca = charAt(a, ia);
			cb = charAt(b, ib);

			// skip over leading spaces or zeros
			while (Character.isSpaceChar(ca) || ca == '0')
			{
				// Spaces and zeros are skipped at each position. For example, "a b" and "ab"
				// compare equal.
				if (ca == '0')
				{
					nza++;
				}

				else
				{
					// only count consecutive zeroes
					nza = 0;
				}

				ca = charAt(a, ++ia);
			}

			while (Character.isSpaceChar(cb) || cb == '0')
			{
				if (cb == '0')
				{
					nzb++;
				}
				else
				{
					// only count consecutive zeroes
					nzb = 0;
				}

				cb = charAt(b, ++ib);
			}

			// process run of digits
			if (Character.isDigit(ca) && Character.isDigit(cb))
			{
				// A zero result means both runs have equal length and digits. The loop then
				// advances through them character by character.
				if ((result = compareRight(a.substring(ia), b.substring(ib))) != 0)
				{
					return result;
				}
			}

			if (ca == 0 && cb == 0)
			{
				// The strings compare the same; the count of leading zeroes breaks the tie.
				return nza - nzb;
			}

			// Non-digit characters compare by char code, so case matters: 'B' sorts before 'a'.
			if (ca < cb)
			{
				return -1;
			}

			else if (ca > cb)
			{
				return +1;
			}

			++ia;
			++ib;
		}
	}
}
