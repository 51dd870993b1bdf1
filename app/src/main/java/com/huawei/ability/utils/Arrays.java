/*
 * Sorts arrays with a two-gap shell sort or an iterative quicksort, compares arrays element by
 * element, and copies ranges between arrays of matching runtime type. The class is its own default
 * Comparator: the single shared instance orders objects by their toString() results, and every
 * sort overload without a comparator passes it in. The arraycopy entry point inspects the source
 * array's type and hands off to one of the typed arraycopyImpl overloads, which all follow the
 * same overlap rule.
 */
package com.huawei.ability.utils;

public final class Arrays implements Comparator
{
    /**
     * Shared stateless comparator used by sort, shellSort and quicksort when no comparator is
     * given; the private constructor keeps outside code from making more instances.
     */
    private static final Comparator STRING_COMPARATOR = new Arrays();

    private Arrays()
    {
    }

    /**
     * Orders by string form, so 10 sorts before 9 because "10" is less than "9" lexically; a null
     * argument throws NullPointerException from toString().
     */
    public int compare(Object arg0, Object arg1)
    {
        return arg0.toString().compareTo(arg1.toString());
    }

    public static void sort(Object a[])
    {
        sort(a, STRING_COMPARATOR);
    }

    /**
     * Delegates to shellSort, so the worst case is quadratic but no extra memory is needed.
     */
    public static void sort(Object a[], Comparator cmp)
    {
        shellSort(a, cmp);
    }

    public static void shellSort(Object a[])
    {
        shellSort(a, STRING_COMPARATOR);
    }

    // Shell sort with gaps 3, then 1.
    public static void shellSort(Object a[], Comparator cmp)
    {
        // span is halved with a shift, so 3 becomes 1 and the loop runs exactly two passes; the
        // break after the span 1 pass ends it, since another shift would give 0.
        for(int span = 3; ; span >>= 1)
        {
            // Each pass is an insertion sort over elements span apart: temp is lifted out, larger
            // elements at j - span slide right by span, and temp drops into the gap. The strict >
            // 0 test stops at equal elements, so they are not shifted past one another.
            for(int i = 0; i < a.length; i++)
            {
                int j = i;
                Object temp = a[i];
                while(j >= span && cmp.compare(a[j - span], temp) > 0)
                {
                    a[j] = a[j - span];
                    j -= span;
                }
                a[j] = temp;
            }

            if(span == 1)
                break;
        }
    }

    public static void quicksort(Object a[])
    {
        quicksort(a, a.length, STRING_COMPARATOR);
    }

    /**
     * Sorts a[0..len-1] in place without recursion: left and right act as a stack of pending
     * subranges, with p indexing its top and -1 meaning empty. Only the first len elements are
     * touched, so len may be smaller than a.length.
     */
    public static void quicksort(Object a[], int len, Comparator cmp)
    {
        // nothing to sort
        if(len < 2)
            return;
        // A range is only pushed when i < r or l < j, so each pushed range holds at least two
        // elements.
        int stackSize = len / 2;
        int left[] = new int[stackSize];
        int right[] = new int[stackSize];
        int p = 0;
        left[p] = 0;
        right[p] = len - 1;
        do
        {
            // Pop the next pending range; once p falls below 0 every range has been finished.
            if(p < 0)
                break;
            int l = left[p];
            int r = right[p];
            p--;
            do
            {
                // A range of zero or one element is already sorted, so work on it ends and the
                // next range is popped.
                if(l >= r)
                    break;
                // + binds tighter than >>>, so this is (l + r) >>> 1; the unsigned shift keeps the
                // midpoint non-negative even if l + r overflows. For l = 0, r = 5 the pivot is
                // a[2]. The pivot is held by value, so later swaps that move its slot do not
                // change m.
                Object m = a[l + r >>> 1];
                int i = l;
                int j = r;
                do
                {
                    // Hoare-style partition: i scans right past elements less than m, j scans left
                    // past elements greater than m, and the pair is swapped. On the first round
                    // the pivot value itself stops both scans inside [l, r]. When i passes j,
                    // a[l..j] holds elements not greater than m and a[i..r] elements not less than
                    // m.
                    if(i > j)
                        break;
                    while(cmp.compare(m, a[i]) > 0) 
                        i++;
                    while(cmp.compare(m, a[j]) < 0) 
                        j--;
                    if(i <= j)
                    {
                        Object t = a[i];
                        a[i] = a[j];
                        a[j] = t;
                        i++;
                        j--;
                    }
                } while(true);
                // When the left half is smaller, the right half a[i..r] is pushed and the loop
                // continues on the left; otherwise the left half is pushed and the right
                // continued. Halves with fewer than two elements are not pushed.
                if(j - l < r - i)
                {
                    if(i < r)
                    {
                        p++;
                        left[p] = i;
                        right[p] = r;
                    }
                    r = j;
                } else
                {
                    if(l < j)
                    {
                        p++;
                        left[p] = l;
                        right[p] = j;
                    }
                    l = i;
                }
            } while(true);
        } while(true);
    }
    
    /**
     * The same iterative quicksort as the Comparator version, specialised to int values compared
     * with < and >, giving ascending numeric order.
     */
    public static void iQuick(int a[],int len){
        // nothing to sort
        if(len < 2)
            return;
        int stackSize = len / 2;
        int left[] = new int[stackSize];
        int right[] = new int[stackSize];
        int p = 0;
        left[p] = 0;
        right[p] = len - 1;
        do {
	        if(p < 0)
	            break;
	        int l = left[p];
	        int r = right[p];
	        p--;
	        do
	        {
	            if(l >= r)
	                break;
	            // (l + r) >>> 1 again; m is copied as a value, so swaps do not change the pivot
	            // being compared against.
	            int m = a[l + r >>> 1];
	            int i = l;
	            int j = r;
	            do
	            {
	                if(i > j)
	                    break;
	                while(m > a[i]) i++;
	                while(m < a[j]) j--;
	                if(i <= j)
	                {
	                    int t = a[i];
	                    a[i] = a[j];
	                    a[j] = t;
	                    i++;
	                    j--;
	                }
	            } while(true);
	            if(j - l < r - i)
	            {
	                if(i < r)
	                {
	                    p++;
	                    left[p] = i;
	                    right[p] = r;
	                }
	                r = j;
	            } else
	            {
	                if(l < j)
	                {
	                    p++;
	                    left[p] = l;
	                    right[p] = j;
	                }
	                l = i;
	            }
	        } while(true);
	    } while(true);
    }

    /**
     * Compares a and b as arrays of one primitive type or as Object[], element by element. b is
     * cast to a's array type, so a b of another type throws ClassCastException, and a must not be
     * null because the last branch calls a.equals.
     */
    public static boolean equals(Object a, Object b)
    {
        if(a instanceof byte[])
        {
            byte aa[] = (byte[])a;
            byte ba[] = (byte[])b;
            // Different lengths mean unequal without looking at elements; two empty arrays of the
            // same type are equal.
            if(aa.length != ba.length)
                return false;
            for(int i = 0; i < aa.length; i++)
                if(aa[i] != ba[i])
                    return false;

            return true;
        }
        if(a instanceof short[])
        {
            short aa[] = (short[])a;
            short ba[] = (short[])b;
            if(aa.length != ba.length)
                return false;
            for(int i = 0; i < aa.length; i++)
                if(aa[i] != ba[i])
                    return false;

            return true;
        }
        if(a instanceof int[])
        {
            int aa[] = (int[])a;
            int ba[] = (int[])b;
            if(aa.length != ba.length)
                return false;
            for(int i = 0; i < aa.length; i++)
                if(aa[i] != ba[i])
                    return false;

            return true;
        }
        if(a instanceof long[])
        {
            long aa[] = (long[])a;
            long ba[] = (long[])b;
            if(aa.length != ba.length)
                return false;
            for(int i = 0; i < aa.length; i++)
                if(aa[i] != ba[i])
                    return false;

            return true;
        }
        if(a instanceof boolean[])
        {
            boolean aa[] = (boolean[])a;
            boolean ba[] = (boolean[])b;
            if(aa.length != ba.length)
                return false;
            for(int i = 0; i < aa.length; i++)
                if(aa[i] != ba[i])
                    return false;

            return true;
        }
        // Object elements are compared with equals only one level deep, so nested arrays match
        // only when they are the same instances; two null elements count as equal.
        if(a instanceof Object[])
        {
            Object aa[] = (Object[])a;
            Object ba[] = (Object[])b;
            if(aa.length != ba.length)
                return false;
            for(int i = 0; i < aa.length; i++)
            {
                Object x = aa[i];
                Object y = ba[i];
                if(x == null && y != null || x != null && !x.equals(y))
                    return false;
            }

        } else
        {
            // Non-array values use their own equals; char[], float[] and double[] also land here,
            // where array equals is reference identity.
            return a.equals(b);
        }
        return true;
    }

    /**
     * Copies the first min(src.length, dest.length) elements into dest and returns dest itself;
     * for a 5-element src and a 3-element dest only src[0..2] are copied. A null src returns null
     * and leaves dest untouched.
     */
    public static Object[] cast(Object src[], Object dest[])
    {
        if(src == null)
            return null;
        System.arraycopy(src, 0, dest, 0, Math.min(src.length, dest.length));
        return dest;
    }

    /**
     * Dispatches on src's runtime type and casts dest to the same type, so mismatched arrays throw
     * ClassCastException; float[], double[] and non-array sources match no branch and nothing is
     * copied. Index errors come from plain array access in arraycopyImpl, so an out-of-range
     * forward copy throws after writing some elements.
     */
    public static void arraycopy(Object src, int srcPos, Object dest, int destPos, int length)
    {
        if(src instanceof byte[])
            arraycopyImpl((byte[])src, srcPos, (byte[])dest, destPos, length);
        else
        if(src instanceof int[])
            arraycopyImpl((int[])src, srcPos, (int[])dest, destPos, length);
        else
        if(src instanceof Object[])
            arraycopyImpl((Object[])src, srcPos, (Object[])dest, destPos, length);
        else
        if(src instanceof short[])
            arraycopyImpl((short[])src, srcPos, (short[])dest, destPos, length);
        else
        if(src instanceof long[])
            arraycopyImpl((long[])src, srcPos, (long[])dest, destPos, length);
        else
        if(src instanceof boolean[])
            arraycopyImpl((boolean[])src, srcPos, (boolean[])dest, destPos, length);
        else
        if(src instanceof char[])
            arraycopyImpl((char[])src, srcPos, (char[])dest, destPos, length);
    }

    
    /**
     * Chooses the copy direction so overlapping ranges in one array are read before being
     * overwritten. With src == dest, srcPos 0, destPos 2, length 4, a forward copy would overwrite
     * index 2 before reading it as the third source element; copying from the end, dest[5] =
     * src[3] first, preserves it. Every other case, including destPos before srcPos, copies
     * forward without loss.
     */
    private static void arraycopyImpl(byte src[], int srcPos, byte dest[], int destPos, int length)
    {
        if(src == dest && destPos > srcPos && srcPos + length > destPos)
        {
            for(int i = length; --i >= 0;)
                dest[destPos + i] = src[srcPos + i];

        } else
        {
            for(int i = 0; i < length; i++)
                dest[destPos + i] = src[srcPos + i];

        }
    }
    
    /**
     * Same direction rule as the byte overload; the overloads below repeat it for their own
     * element types.
     */
    private static void arraycopyImpl(int src[], int srcPos, int dest[], int destPos, int length)
    {
        if(src == dest && destPos > srcPos && srcPos + length > destPos)
        {
            for(int i = length; --i >= 0;)
                dest[destPos + i] = src[srcPos + i];

        } else
        {
            for(int i = 0; i < length; i++)
                dest[destPos + i] = src[srcPos + i];

        }
    }

    
    private static void arraycopyImpl(Object src[], int srcPos, Object dest[], int destPos, int length)
    {
        if(src == dest && destPos > srcPos && srcPos + length > destPos)
        {
            for(int i = length; --i >= 0;)
                dest[destPos + i] = src[srcPos + i];

        } else
        {
            for(int i = 0; i < length; i++)
                dest[destPos + i] = src[srcPos + i];

        }
    }

    private static void arraycopyImpl(short src[], int srcPos, short dest[], int destPos, int length)
    {
        if(src == dest && destPos > srcPos && srcPos + length > destPos)
        {
            for(int i = length; --i >= 0;)
                dest[destPos + i] = src[srcPos + i];

        } else
        {
            for(int i = 0; i < length; i++)
                dest[destPos + i] = src[srcPos + i];

        }
    }

    private static void arraycopyImpl(long src[], int srcPos, long dest[], int destPos, int length)
    {
        if(src == dest && destPos > srcPos && srcPos + length > destPos)
        {
            for(int i = length; --i >= 0;)
                dest[destPos + i] = src[srcPos + i];

        } else
        {
            for(int i = 0; i < length; i++)
                dest[destPos + i] = src[srcPos + i];

        }
    }

    private static void arraycopyImpl(boolean src[], int srcPos, boolean dest[], int destPos, int length)
    {
        if(src == dest && destPos > srcPos && srcPos + length > destPos)
        {
            for(int i = length; --i >= 0;)
                dest[destPos + i] = src[srcPos + i];

        } else
        {
            for(int i = 0; i < length; i++)
                dest[destPos + i] = src[srcPos + i];

        }
    }

    /**
     * Char overload, reached only through the last branch of arraycopy.
     */
    private static void arraycopyImpl(char src[], int srcPos, char dest[], int destPos, int length)
    {
        if(src == dest && destPos > srcPos && srcPos + length > destPos)
        {
            for(int i = length; --i >= 0;)
                dest[destPos + i] = src[srcPos + i];

        } else
        {
            for(int i = 0; i < length; i++)
                dest[destPos + i] = src[srcPos + i];

        }
    }
}
