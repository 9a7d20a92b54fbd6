/*
 * Turns the text s1 into an array of shorts with a deterministic pseudo-random mix. init seeds a
 * generator from the byte sum of the upper-cased s, cut at its first blank or at i characters. It
 * then combines each byte of the upper-cased, blank-padded s1 with the next generator value.
 * m_iPzz is the generator state the private helpers share, so reseeding before the loop makes the
 * same inputs always give the same output.
 */
package de.allevel.sesam.dbaccess;

import java.io.UnsupportedEncodingException;

class SesamSupport
{

    int m_iPzz = 0;

    // Encodes s1 into i shorts using a pseudo-random sequence seeded from s
    short[] init(String s, String s1, int i, int j, String s2) {
    		
        m_iPzz = 1;
        if (s == null || s1 == null) return null;

        s = s.toUpperCase();
        s1 = s1.toUpperCase();
        int k = 0;
        while (k < s.length() && s.charAt(k) != ' ' && k < i)
            k++;
        if (k < s.length())
            s = s.substring(0, k);
        byte abyte0[];
        try {
        	abyte0 = s.getBytes(s2);
        } catch (UnsupportedEncodingException e) {
        	return null;
        }
        
           
        spzzahl(stinit(abyte0));
        if (s1.length() < i) {
            int l;
            for (l = s1.length(); l < i; l++)
                s1 = (new StringBuffer()).append(s1).append(' ').toString();

        }       
         	  
        byte abyte1[];
        try {
        	abyte1 = s1.getBytes(s2);
        } catch (UnsupportedEncodingException e) {
        	return null;
        }

        short aword0[] = new short[i];
        for (int j1 = 0; j1 < i; j1++)
        {
            aword0[j1] = (short)(abyte1[j1] * (short)j + (short)(pzzahl() & 0x611e));
            aword0[j1] |= 0x2020;
            if((aword0[j1] & 0x80) == 128)
                aword0[j1] |= 0xa0;
            if((aword0[j1] & 0xffff8000) == 0xffff8000)
                aword0[j1] |= 0xffffa000;
        }

        return aword0;
    }

    private int stinit(byte abyte0[])
    {
        int i = 0;
        for (int j = 0; j < abyte0.length; j++)
            i += abyte0[j];

        return i;
    }

    private void spzzahl(int i)
    {
        m_iPzz = i % 32768;
    }

    private int pzzahl()
    {
        // The next state is (x*x + 7x + 13) / 3 mod 32768: from 1 it goes to 7, then 37. The
        // state's magnitude stays below 32768, so x*x cannot overflow int.
        m_iPzz = (m_iPzz * m_iPzz + m_iPzz * 7 + 13) / 3 % 32768;
        return m_iPzz;
    }
}
