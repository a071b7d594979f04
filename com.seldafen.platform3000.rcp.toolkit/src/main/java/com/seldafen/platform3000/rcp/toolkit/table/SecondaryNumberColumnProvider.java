/*
 * Sorts string column values numerically when both are pure digit strings and otherwise with a
 * case-insensitive alphanumeric comparator, so "9" sorts before "10".
 */
package com.seldafen.platform3000.rcp.toolkit.table;

import com.seldafen.platform3000.model.utils.AlphanumComparator;

import java.math.BigInteger;
import java.util.regex.Pattern;

public abstract class SecondaryNumberColumnProvider<E> extends ObjectColumnProvider<E>
{

	@Override
	protected int compare(String object1, String object2)
	{
		// Empty strings fail this pattern and take the alphanumeric path.
		if (Pattern.matches("^[0-9]+$", object1) && Pattern.matches("^[0-9]+$", object2))
		{

			// arbitrary length, so long digit strings do not overflow
			BigInteger ob1 = new BigInteger(object1);
			BigInteger ob2 = new BigInteger(object2);

			if (ob1.compareTo(ob2) > 0)
			{
				return 1;
			} else if (ob1.compareTo(ob2) < 0)
			{
				return -1;
			} else
			{
				return 0;
			}
		} else
		{
			return new AlphanumComparator().compare(object1.toLowerCase(), object2.toLowerCase());
		}

	}
}
