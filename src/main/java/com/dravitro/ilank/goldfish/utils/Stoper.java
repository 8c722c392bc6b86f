package com.dravitro.ilank.goldfish.utils;

public class Stoper { //класс для ациклического вызова времени

    public String settime(String settime){ //возвращает разницу устанавливаемого времени и текущего
        String b=guntime();
        String m="";
        String n="";
        String d="";
        String f="";
        String o="";
        String p="";
        String e="";
        String m1="";
        // settime must be in the fixed form "HH:MM:SS:CC"; a shorter string throws
        // StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
        o=o+settime.charAt(0)+settime.charAt(1);
        p=p+settime.charAt(3)+settime.charAt(4);
        e=e+settime.charAt(6)+settime.charAt(7);
        m1=m1+settime.charAt(9)+settime.charAt(10);
        m=m+b.charAt(0)+b.charAt(1);
        n=n+b.charAt(3)+b.charAt(4);
        d=d+b.charAt(6)+b.charAt(7);
        f=f+b.charAt(9)+b.charAt(10);
        int m3=Integer.parseInt(o);
        int n2=Integer.parseInt(p);
        int d1=Integer.parseInt(e);
        int f1=Integer.parseInt(m1);
        int o1=(Integer.parseInt(m));
        int p1=(Integer.parseInt(n));
        int e1=(Integer.parseInt(d));
        int m2=(Integer.parseInt(f));
        // Each field is subtracted on its own with no borrow, so fields can be negative and
        // unpadded: "10:00:00:00" minus "09:59:30:50" gives "1:-59:-30:-50".
        String durant=""+(m3-o1)+":"+(n2-p1)+":"+(d1-e1)+":"+(f1-m2);
        return durant;
    }

    public String guntime (){//возвращает текущее время
        String o="";
        String p="";
        String m1="";
        String o2="";
        String o3="0";
        String p3="0";
        String e3="0";
        String f3="0";
        // The literal only supplies parsed values o6..f6, which are never read; the result depends
        // only on the clock.
        o=o+"10:06:15:22".charAt(0)+"10:06:15:22".charAt(1);
        p=p+"10:06:15:22".charAt(3)+"10:06:15:22".charAt(4);
        m1=m1+"10:06:15:22".charAt(6)+"10:06:15:22".charAt(7);
        o2=o2+"10:06:15:22".charAt(9)+"10:06:15:22".charAt(10);
        int o6=Integer.parseInt(o);
        int p6=Integer.parseInt(p);
        int e6=Integer.parseInt(m1);
        int f6=Integer.parseInt(o2);
        long m=System.currentTimeMillis();
        // Drops whole days so m is milliseconds since UTC midnight; the clock is UTC, not local
        // time.
        m=m-(((int)(m/3600000)/24)*3600000L*24);
        int mid=(int) m/3600000;
        m=m-(3600000*mid);
        int mid2=(int) m/60000;
        m=m-(60000*mid2);
        int mid3=(int) m/1000;
        m=m-(mid3*1000);
        // The last field is hundredths of a second: 999 ms gives 99.
        int mid4=(int) m/10;
        // Hours 10 to 23 are split into a tens digit and a units digit; below 10 the tens digit
        // stays "0", so every field has two digits, for example 14:05:09:07.
        if (mid>9){

            int t=(int) mid/10;
            mid=mid-(10*t);
            o3=""+t;
        }
        if (mid2>9){

            int t1=(int) mid2/10;
            mid2=mid2-(10*t1);
            p3=""+t1;
        }
        if (mid3>9){

            int t2=(int) mid3/10;
            mid3=mid3-(10*t2);
            e3=""+t2;
        }
        if (mid4>9){

            int t3=(int) mid4/10;
            mid4=mid4-(10*t3);
            f3=""+t3;
        }
        String fortu=""+o3+mid+":"+p3+mid2+":"+e3+mid3+":"+f3+mid4;
        return fortu;
    }

    public String gunshot(String gunshot){ //возвращает текущее время, сдвинутое на переданную разницу
        String o4="";
        String p4="";
        String m1="";
        String o5="";
        int o9=0;
        int p9=0;
        int m1o=0;
        int o5u=0;
        int i=0;
        // Fields are read up to each ':' so they may have any width and a leading minus sign; a
        // missing field leaves an empty string and parseInt throws NumberFormatException.
        while (i < gunshot.length() && gunshot.charAt(i)!=':') {
            o4 = o4 + gunshot.charAt(i);
            i++;
        }
        i++;
        while (i < gunshot.length() && gunshot.charAt(i)!=':') {
            p4 = p4 + gunshot.charAt(i);
            i++;
        }
        i++;
        while (i < gunshot.length() && gunshot.charAt(i)!=':') {
            m1 = m1 + gunshot.charAt(i);
            i++;
        }
        i++;
        while (i < gunshot.length() && gunshot.charAt(i)!=':') {
            o5 = o5 + gunshot.charAt(i);
            i++;
        }
        o9=Integer.parseInt(o4);
        p9=Integer.parseInt(p4);
        m1o=Integer.parseInt(m1);
        o5u=Integer.parseInt(o5);
        long m=System.currentTimeMillis();
        m=m-(((int)(m/3600000)/24)*3600000L*24);
        int mid=(int) m/3600000;
        m=m-(3600000*mid);
        int mid2=(int) m/60000;
        m=m-(60000*mid2);
        int mid3=(int) m/1000;
        m=m-(mid3*1000);
        int mid4=(int) m/10;
        // Carries go from hundredths up to hours, and each step corrects only one overflow or
        // underflow, so each offset field is expected to lie within one unit's range, such as
        // -59..59 for seconds.
        m=mid4+o5u;
        if (m>=100 || m<0){
            if(m>=100) {
                m=m-100;
                mid3++;}
            else {
                m=m+100;
                mid3--;
            }
        }
        mid3=mid3+m1o;
        if (mid3>=60 || mid3<0){
            if(mid3>=60) {
                mid3=mid3-60;
                mid2=mid2+1;}
            else{
                mid3=mid3+60;
                mid2--;}
        }
        mid2=mid2+p9;
        if (mid2>=60 || mid2<0){
            if(mid2>=60) {
                mid2=mid2-60;
                mid=mid+1;}
            else{
                mid2=mid2+60;
                mid--;}
        }
        mid=mid+o9;
        // The hour wraps around midnight, so 23:00 plus 2 hours gives 01:00, and the carry into
        // the day is dropped.
        if (mid>=24 || mid<0){
            if(mid>=24)
                mid=mid-24;
            else
                mid=mid+24;
        }
        if (mid>9){

            int t=(int) mid/10;
            mid=mid-(10*t);
            o4=""+t;
        } else {
            o4="0";
        }
        if (mid2>9){

            int t1=(int) mid2/10;
            mid2=mid2-(10*t1);
            p4=""+t1;
        } else {
            p4="0";
        }
        if (mid3>9){

            int t2=(int) mid3/10;
            mid3=mid3-(10*t2);
            m1=""+t2;
        } else {
            m1="0";
        }
        if (m>9){

            int t3=(int) m/10;
            m=m-(10*t3);
            o5=""+t3;
        } else {
            o5="0";
        }

        String fortu=""+o4+mid+":"+p4+mid2+":"+m1+mid3+":"+o5+m;
        return fortu;
    }

    public long milltime(){//текущее время в миллисекундах
        return System.currentTimeMillis();
    }

    public String split(long mil){ //сравнивает текущее время с переданым в метод в милисекундах
        int n=0;
        int i=0;
        int j=0;
        String b="";
        long m=(System.currentTimeMillis());
        m=m-(mil);
        // The day mask uses int arithmetic, so it is exact only while the difference is under
        // about 24 days; elapsed time is given modulo 24 hours.
        m=m-(((int)(m/3600000)/24)*3600000*24);
        // A mil later than the current time makes m negative and produces negative fields.
        int mid=(int) m/3600000;
        m=m-(3600000*mid);
        int mid2=(int) m/60000;
        m=m-(60000*mid2);
        int mid3=(int) m/1000;
        m=m-(mid3*1000);
        int mid4=(int) m/10;
        // Fields over 9 are split into digits as in guntime; smaller fields get a leading 0.
        if (mid>9){

            int t=(int) mid/10;
            mid=mid-(10*t);
            b=b+t;
        } else { b="0";}
        if (mid2>9){

            int t1=(int) mid2/10;
            mid2=mid2-(10*t1);
            n=t1;
        } else {n=0;}
        if (mid3>9){
            int t1=(int) mid3/10;
            mid3=mid3-(10*t1);
            i=t1;
        } else {i=0;}
        if (mid4>9){

            int t1=(int) mid4/10;
            mid4=mid4-(10*t1);
            j=t1;
        } else {j=0;}
        String guz=""+b+mid+":"+ n +mid2+":"+ i +mid3+":"+ j +mid4;
        return guz;
    }

    public long splitlong(long split){ //возвращает разницу текущего времени с переданым в миллисекундах
        long m = System.currentTimeMillis();
        m = m - split;
        return m;
    }

    /**
     * Both arguments use the fixed "HH:MM:SS:CC" form; the result is now minus start in
     * milliseconds.
     */
    public long sandwitch(String start, String now){ //принимает два параметра в текстовом представлении
        String o="";
        String p="";
        String m1="";
        String o2="";
        o=o+now.charAt(0)+now.charAt(1);
        p=p+now.charAt(3)+now.charAt(4);
        m1=m1+now.charAt(6)+now.charAt(7);
        o2=o2+now.charAt(9)+now.charAt(10);
        // Hundredths count as 10 ms each, so "01:02:03:04" gives 3600000+120000+3000+40 = 3723040.
        long o3=Long.parseLong(o)*3600000;
        long p3=Long.parseLong(p)*60000;
        long e3=Long.parseLong(m1)*1000;
        long f3=Long.parseLong(o2)*10;
        long now2=o3+p3+e3+f3;
        o="";p="";m1=""; o2="";
        o=o+start.charAt(0)+start.charAt(1);
        p=p+start.charAt(3)+start.charAt(4);
        m1=m1+start.charAt(6)+start.charAt(7);
        o2=o2+start.charAt(9)+start.charAt(10);
        o3=Long.parseLong(o)*3600000;
        p3=Long.parseLong(p)*60000;
        e3=Long.parseLong(m1)*1000;
        f3=Long.parseLong(o2)*10;
        long split2=o3+p3+e3+f3;
        long result=now2-split2;
        // A negative result means now is past midnight after start, so one day (86400000 ms) is
        // added: start 23:59:00:00 and now 00:01:00:00 gives 120000.
        if (result<0) result=86400000+result;
        return result;
    }

    /**
     * Same shift as gunshot, but the result is given as milliseconds since UTC midnight instead of
     * a string.
     */
    public long ultralong(String upload){//возвращает текущее время, сдвинутое на переданную разницу, в миллисекундах
        String o4="";
        String p4="";
        String m1="";
        String o5="";
        int o9=0;
        int p9=0;
        int m1o=0;
        int o5u=0;
        int i=0;
        while (i < upload.length() && upload.charAt(i)!=':') {
            o4 = o4 + upload.charAt(i);
            i++;
        }
        i++;
        while (i < upload.length() && upload.charAt(i)!=':') {
            p4 = p4 + upload.charAt(i);
            i++;
        }
        i++;
        while (i < upload.length() && upload.charAt(i)!=':') {
            m1 = m1 + upload.charAt(i);
            i++;
        }
        i++;
        while (i < upload.length() && upload.charAt(i)!=':') {
            o5 = o5 + upload.charAt(i);
            i++;
        }
        o9=Integer.parseInt(o4);
        p9=Integer.parseInt(p4);
        m1o=Integer.parseInt(m1);
        o5u=Integer.parseInt(o5);
        long m=System.currentTimeMillis();
        m=m-(((int)(m/3600000)/24)*3600000L*24);
        int mid=(int) m/3600000;
        m=m-(3600000*mid);
        int mid2=(int) m/60000;
        m=m-(60000*mid2);
        int mid3=(int) m/1000;
        m=m-(mid3*1000);
        int mid4=(int) m/10;
        m=mid4+o5u;
        if (m>=100 || m<0){
            if(m>=100) {
                m=m-100;
                mid3++;}
            else {
                m=m+100;
                mid3--;
            }
        }
        mid3=mid3+m1o;
        if (mid3>=60 || mid3<0){
            if(mid3>=60) {
                mid3=mid3-60;
                mid2=mid2+1;}
            else{
                mid3=mid3+60;
                mid2--;}
        }
        mid2=mid2+p9;
        if (mid2>=60 || mid2<0){
            if(mid2>=60) {
                mid2=mid2-60;
                mid=mid+1;}
            else{
                mid2=mid2+60;
                mid--;}
        }
        mid=mid+o9;
        if (mid>=24 || mid<0){
            if(mid>=24)
                mid=mid-24;
            else
                mid=mid+24;
        }
        if (mid>9){

            int t=(int) mid/10;
            mid=mid-(10*t);
            o4=""+t;
        } else {
            o4="0";
        }
        if (mid2>9){

            int t1=(int) mid2/10;
            mid2=mid2-(10*t1);
            p4=""+t1;
        } else {
            p4="0";
        }
        if (mid3>9){
            int t1=(int) mid3/10;
            mid3=mid3-(10*t1);
            m1=""+t1;
        } else {
            m1="0";
        }
        if (m>9){
            int t1=(int) m/10;
            m=m-(10*t1);
            o5=""+t1;
        } else {
            o5="0";
        }
        // десятки и единицы каждой части переводятся в миллисекунды
        long ghor=Integer.parseInt(o4)*36000000+mid*3600000;
        long min=Integer.parseInt(p4)*600000+mid2*60000;
        long sec=Integer.parseInt(m1)*10000+mid3*1000;
        // o5 holds the tens of hundredths, worth 100 ms each, and m the units, worth 10 ms each.
        long mill=Integer.parseInt(o5)*100;
        long split=m*10;
        ghor=ghor+min+sec+mill+split;
        // fortu is built the same way as in gunshot, but only the millisecond total is returned.
        String fortu=""+o4+mid+":"+p4+mid2+":"+m1+mid3+":"+o5+m;
        return ghor;
    }

}
