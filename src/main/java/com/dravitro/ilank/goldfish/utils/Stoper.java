/*
 * Keeps a clock and stopwatch based on the UTC time of day, written as "HH:MM:SS:CC" strings,
 * where CC is hundredths, or as millisecond counts. guntime reads the clock and formats it.
 * gunshot and ultralong shift the current time by a colon-separated offset, returning a string and
 * milliseconds since midnight respectively. split and splitlong measure time elapsed since a value
 * returned by milltime. sandwitch and settime compare two fixed-position strings. The class has no
 * fields, so its methods share no state beyond the system clock.
 */
package com.dravitro.ilank.goldfish.utils;

public class Stoper { //класс для ациклического вызова времени

    /**
     * Both strings are read at fixed positions 0-1, 3-4, 6-7 and 9-10, so settime must be at least
     * 11 characters long with digits there; otherwise charAt or parseInt throws.
     */
    public String settime(String settime){ //возвращает разницу устанавливаемого времени и текущего
        String now=guntime();
        String nowHH="";
        String nowMM="";
        String nowSS="";
        String nowCC="";
        String setHH="";
        String setMM="";
        String setSS="";
        String setCC="";
        setHH=setHH+settime.charAt(0)+settime.charAt(1);
        setMM=setMM+settime.charAt(3)+settime.charAt(4);
        setSS=setSS+settime.charAt(6)+settime.charAt(7);
        setCC=setCC+settime.charAt(9)+settime.charAt(10);
        nowHH=nowHH+now.charAt(0)+now.charAt(1);
        nowMM=nowMM+now.charAt(3)+now.charAt(4);
        nowSS=nowSS+now.charAt(6)+now.charAt(7);
        nowCC=nowCC+now.charAt(9)+now.charAt(10);
        int setHours=Integer.parseInt(setHH);
        int setMinutes=Integer.parseInt(setMM);
        int setSeconds=Integer.parseInt(setSS);
        int setHundredths=Integer.parseInt(setCC);
        int nowHours=(Integer.parseInt(nowHH));
        int nowMinutes=(Integer.parseInt(nowMM));
        int nowSeconds=(Integer.parseInt(nowSS));
        int nowHundredths=(Integer.parseInt(nowCC));
        // Each field is subtracted on its own, with no borrow and no zero padding. For example,
        // set "10:00:00:00" against now "09:59:30:50" gives "1:-59:-30:-50".
        String difference=""+(setHours-nowHours)+":"+(setMinutes-nowMinutes)+":"+(setSeconds-nowSeconds)+":"+(setHundredths-nowHundredths);
        return difference;
    }

    public String guntime (){//возвращает текущее время
        String hhText="";
        String mmText="";
        String ssText="";
        String ccText="";
        String hoursTens="0";
        String minutesTens="0";
        String secondsTens="0";
        String hundredthsTens="0";
        // The literal only supplies parsedHours..parsedHundredths, which are never read; the result
        // depends only on the clock.
        hhText=hhText+"10:06:15:22".charAt(0)+"10:06:15:22".charAt(1);
        mmText=mmText+"10:06:15:22".charAt(3)+"10:06:15:22".charAt(4);
        ssText=ssText+"10:06:15:22".charAt(6)+"10:06:15:22".charAt(7);
        ccText=ccText+"10:06:15:22".charAt(9)+"10:06:15:22".charAt(10);
        int parsedHours=Integer.parseInt(hhText);
        int parsedMinutes=Integer.parseInt(mmText);
        int parsedSeconds=Integer.parseInt(ssText);
        int parsedHundredths=Integer.parseInt(ccText);
        // currentTimeMillis counts from the epoch in UTC, so removing whole 86,400,000 ms days
        // leaves the UTC time of day, not local time.
        long m=System.currentTimeMillis();
        m=m-(((int)(m/3600000)/24)*3600000L*24);
        // Example: a remainder of 45,296,780 ms gives 12 h, then 2,096,780 ms gives 34 min, then
        // 56,780 ms gives 56 s, then 780 ms gives 78 hundredths. The result is "12:34:56:78".
        int hours=(int) m/3600000;
        m=m-(3600000*hours);
        int minutes=(int) m/60000;
        m=m-(60000*minutes);
        int seconds=(int) m/1000;
        m=m-(seconds*1000);
        int hundredths=(int) m/10;
        // Each field is split into a tens digit and a units digit so the output always has two
        // digits per field. A tens string keeps its initial "0" when the value is 9 or less.
        if (hours>9){

            int tens=hours/10;
            hours=hours-(10*tens);
            hoursTens=""+tens;
        }
        if (minutes>9){

            int tens=minutes/10;
            minutes=minutes-(10*tens);
            minutesTens=""+tens;
        }
        if (seconds>9){

            int tens=seconds/10;
            seconds=seconds-(10*tens);
            secondsTens=""+tens;
        }
        if (hundredths>9){

            int tens=hundredths/10;
            hundredths=hundredths-(10*tens);
            hundredthsTens=""+tens;
        }
        String time=""+hoursTens+hours+":"+minutesTens+minutes+":"+secondsTens+seconds+":"+hundredthsTens+hundredths;
        return time;
    }

    public String gunshot(String offset){ //возвращает текущее время, сдвинутое на переданную разницу
        String hhText="";
        String mmText="";
        String ssText="";
        String ccText="";
        int offsetHours=0;
        int offsetMinutes=0;
        int offsetSeconds=0;
        int offsetHundredths=0;
        int i=0;
        // Fields are split on ':' and may have any length, so "1:5:0:3" and "-01:30:00:00" are
        // both accepted.
        while (i < offset.length() && offset.charAt(i)!=':') {
            hhText = hhText + offset.charAt(i);
            i++;
        }
        i++;
        while (i < offset.length() && offset.charAt(i)!=':') {
            mmText = mmText + offset.charAt(i);
            i++;
        }
        i++;
        while (i < offset.length() && offset.charAt(i)!=':') {
            ssText = ssText + offset.charAt(i);
            i++;
        }
        i++;
        while (i < offset.length() && offset.charAt(i)!=':') {
            ccText = ccText + offset.charAt(i);
            i++;
        }
        // parseInt accepts a leading sign, which makes negative offsets possible. A missing or
        // empty field, as in "1:2:3", leaves its text empty and throws NumberFormatException.
        offsetHours=Integer.parseInt(hhText);
        offsetMinutes=Integer.parseInt(mmText);
        offsetSeconds=Integer.parseInt(ssText);
        offsetHundredths=Integer.parseInt(ccText);
        long m=System.currentTimeMillis();
        m=m-(((int)(m/3600000)/24)*3600000L*24);
        int hours=(int) m/3600000;
        m=m-(3600000*hours);
        int minutes=(int) m/60000;
        m=m-(60000*minutes);
        int seconds=(int) m/1000;
        m=m-(seconds*1000);
        int hundredths=(int) m/10;
        // From here on, m holds the shifted hundredths value instead of milliseconds.
        m=hundredths+offsetHundredths;
        // Each level corrects only one wrap and carries one unit upward. Offsets within ±99
        // hundredths, ±59 seconds and minutes, and ±23 hours keep every field in range. Example:
        // 23:59:59:95 plus "0:0:0:10" gives 105 hundredths, which becomes 5 and carries a second;
        // the second, minute and hour then wrap in turn to "00:00:00:05".
        if (m>=100 || m<0){
            if(m>=100) {
                m=m-100;
                seconds++;}
            else {
                m=m+100;
                seconds--;
            }
        }
        seconds=seconds+offsetSeconds;
        if (seconds>=60 || seconds<0){
            if(seconds>=60) {
                seconds=seconds-60;
                minutes=minutes+1;}
            else{
                seconds=seconds+60;
                minutes--;}
        }
        minutes=minutes+offsetMinutes;
        if (minutes>=60 || minutes<0){
            if(minutes>=60) {
                minutes=minutes-60;
                hours=hours+1;}
            else{
                minutes=minutes+60;
                hours--;}
        }
        hours=hours+offsetHours;
        // The hour wraps around the day with no date change, so the result is always a time of
        // day.
        if (hours>=24 || hours<0){
            if(hours>=24)
                hours=hours-24;
            else
                hours=hours+24;
        }
        // hhText and the other field texts are reused here to hold the tens digit of the result,
        // replacing the parsed offset text.
        if (hours>9){

            int tens=hours/10;
            hours=hours-(10*tens);
            hhText=""+tens;
        } else {
            hhText="0";
        }
        if (minutes>9){

            int tens=minutes/10;
            minutes=minutes-(10*tens);
            mmText=""+tens;
        } else {
            mmText="0";
        }
        if (seconds>9){

            int tens=seconds/10;
            seconds=seconds-(10*tens);
            ssText=""+tens;
        } else {
            ssText="0";
        }
        // m is a long, so it is cast to int before its tens digit is taken.
        if (m>9){

            int tens=(int) m/10;
            m=m-(10*tens);
            ccText=""+tens;
        } else {
            ccText="0";
        }

        String time=""+hhText+hours+":"+mmText+minutes+":"+ssText+seconds+":"+ccText+m;
        return time;
    }

    /**
     * split and splitlong both take a value from this method, captured earlier, as their
     * startMillis.
     */
    public long milltime(){//текущее время в миллисекундах
        return System.currentTimeMillis();
    }

    /**
     * The elapsed time is formatted like guntime, as two-digit HH:MM:SS:CC. For elapsed times
     * under a day, the day-removal step subtracts nothing.
     */
    public String split(long startMillis){ //сравнивает текущее время с переданым в метод в милисекундах
        int minutesTens=0;
        int secondsTens=0;
        int hundredthsTens=0;
        String hoursTens="";
        long m=(System.currentTimeMillis());
        m=m-(startMillis);
        m=m-(((int)(m/3600000)/24)*3600000*24);
        // A startMillis later than the current time makes m negative and produces negative fields.
        int hours=(int) m/3600000;
        m=m-(3600000*hours);
        // Example: 3,725,430 ms elapsed gives 1 h, then 125,430 ms gives 2 min, then 5,430 ms
        // gives 5 s, then 430 ms gives 43 hundredths. The result is "01:02:05:43".
        int minutes=(int) m/60000;
        m=m-(60000*minutes);
        int seconds=(int) m/1000;
        m=m-(seconds*1000);
        int hundredths=(int) m/10;
        // The hour tens digit is kept as a String and the other tens digits as ints, but both
        // print the same way when concatenated.
        if (hours>9){

            int tens=hours/10;
            hours=hours-(10*tens);
            hoursTens=hoursTens+tens;
        } else { hoursTens="0";}
        if (minutes>9){

            int tens=minutes/10;
            minutes=minutes-(10*tens);
            minutesTens=tens;
        } else {minutesTens=0;}
        if (seconds>9){
            int tens=seconds/10;
            seconds=seconds-(10*tens);
            secondsTens=tens;
        } else {secondsTens=0;}
        if (hundredths>9){

            int tens=hundredths/10;
            hundredths=hundredths-(10*tens);
            hundredthsTens=tens;
        } else {hundredthsTens=0;}
        String time=""+hoursTens+hours+":"+ minutesTens +minutes+":"+ secondsTens +seconds+":"+ hundredthsTens +hundredths;
        return time;
    }

    public long splitlong(long startMillis){ //возвращает разницу текущего времени с переданым в миллисекундах
        // The result is the raw difference with no day reduction and can be negative if
        // startMillis lies in the future.
        long m = System.currentTimeMillis();
        m = m - startMillis;
        return m;
    }

    /**
     * start and now use the same fixed-position format as settime, for example two results of
     * guntime. Each is converted to milliseconds since midnight before they are subtracted.
     */
    public long sandwitch(String start, String now){ //принимает два параметра в текстовом представлении
        String hhText="";
        String mmText="";
        String ssText="";
        String ccText="";
        hhText=hhText+now.charAt(0)+now.charAt(1);
        mmText=mmText+now.charAt(3)+now.charAt(4);
        ssText=ssText+now.charAt(6)+now.charAt(7);
        ccText=ccText+now.charAt(9)+now.charAt(10);
        long hoursMillis=Long.parseLong(hhText)*3600000;
        long minutesMillis=Long.parseLong(mmText)*60000;
        long secondsMillis=Long.parseLong(ssText)*1000;
        long hundredthsMillis=Long.parseLong(ccText)*10;
        long nowMillis=hoursMillis+minutesMillis+secondsMillis+hundredthsMillis;
        hhText="";mmText="";ssText=""; ccText="";
        hhText=hhText+start.charAt(0)+start.charAt(1);
        mmText=mmText+start.charAt(3)+start.charAt(4);
        ssText=ssText+start.charAt(6)+start.charAt(7);
        ccText=ccText+start.charAt(9)+start.charAt(10);
        hoursMillis=Long.parseLong(hhText)*3600000;
        minutesMillis=Long.parseLong(mmText)*60000;
        secondsMillis=Long.parseLong(ssText)*1000;
        hundredthsMillis=Long.parseLong(ccText)*10;
        long startMillis=hoursMillis+minutesMillis+secondsMillis+hundredthsMillis;
        long result=nowMillis-startMillis;
        // A negative difference means the span crossed midnight, so one day is added. Example:
        // start "23:59:59:90" is 86,399,900 ms and now "00:00:00:10" is 100 ms. Their difference
        // is -86,399,800, which becomes 200.
        if (result<0) result=86400000+result;
        return result;
    }

    public long ultralong(String offset){//возвращает текущее время, сдвинутое на переданную разницу, в миллисекундах
        String hhText="";
        String mmText="";
        String ssText="";
        String ccText="";
        int offsetHours=0;
        int offsetMinutes=0;
        int offsetSeconds=0;
        int offsetHundredths=0;
        int i=0;
        // Parsing, signs, empty-field failures and single-wrap ranges all follow gunshot exactly.
        while (i < offset.length() && offset.charAt(i)!=':') {
            hhText = hhText + offset.charAt(i);
            i++;
        }
        i++;
        while (i < offset.length() && offset.charAt(i)!=':') {
            mmText = mmText + offset.charAt(i);
            i++;
        }
        i++;
        while (i < offset.length() && offset.charAt(i)!=':') {
            ssText = ssText + offset.charAt(i);
            i++;
        }
        i++;
        while (i < offset.length() && offset.charAt(i)!=':') {
            ccText = ccText + offset.charAt(i);
            i++;
        }
        offsetHours=Integer.parseInt(hhText);
        offsetMinutes=Integer.parseInt(mmText);
        offsetSeconds=Integer.parseInt(ssText);
        offsetHundredths=Integer.parseInt(ccText);
        // The clock is read here, after parsing, so the offset is applied to the time at this
        // moment.
        long m=System.currentTimeMillis();
        m=m-(((int)(m/3600000)/24)*3600000L*24);
        int hours=(int) m/3600000;
        m=m-(3600000*hours);
        int minutes=(int) m/60000;
        m=m-(60000*minutes);
        int seconds=(int) m/1000;
        m=m-(seconds*1000);
        int hundredths=(int) m/10;
        m=hundredths+offsetHundredths;
        if (m>=100 || m<0){
            if(m>=100) {
                m=m-100;
                seconds++;}
            else {
                m=m+100;
                seconds--;
            }
        }
        seconds=seconds+offsetSeconds;
        if (seconds>=60 || seconds<0){
            if(seconds>=60) {
                seconds=seconds-60;
                minutes=minutes+1;}
            else{
                seconds=seconds+60;
                minutes--;}
        }
        minutes=minutes+offsetMinutes;
        if (minutes>=60 || minutes<0){
            if(minutes>=60) {
                minutes=minutes-60;
                hours=hours+1;}
            else{
                minutes=minutes+60;
                hours--;}
        }
        hours=hours+offsetHours;
        if (hours>=24 || hours<0){
            if(hours>=24)
                hours=hours-24;
            else
                hours=hours+24;
        }
        if (hours>9){

            int tens=hours/10;
            hours=hours-(10*tens);
            hhText=""+tens;
        } else {
            hhText="0";
        }
        if (minutes>9){

            int tens=minutes/10;
            minutes=minutes-(10*tens);
            mmText=""+tens;
        } else {
            mmText="0";
        }
        if (seconds>9){
            int tens=seconds/10;
            seconds=seconds-(10*tens);
            ssText=""+tens;
        } else {
            ssText="0";
        }
        if (m>9){
            int tens=(int) m/10;
            m=m-(10*tens);
            ccText=""+tens;
        } else {
            ccText="0";
        }
        // десятки и единицы каждой части переводятся в миллисекунды
        long total=Integer.parseInt(hhText)*36000000+hours*3600000;
        long minutesMillis=Integer.parseInt(mmText)*600000+minutes*60000;
        long secondsMillis=Integer.parseInt(ssText)*10000+seconds*1000;
        // ccText holds the tens of hundredths, worth 100 ms each, and m the units, worth 10 ms each.
        long hundredthsTensMillis=Integer.parseInt(ccText)*100;
        long hundredthsMillis=m*10;
        // Example: digits 12:34:56:78 give 36,000,000 + 7,200,000 + 1,800,000 + 240,000 + 50,000 +
        // 6,000 + 700 + 80 = 45,296,780 ms. The total always falls between 0 and 86,399,990 and is
        // a multiple of 10.
        total=total+minutesMillis+secondsMillis+hundredthsTensMillis+hundredthsMillis;
        // time is built the same way as in gunshot, but only the millisecond total is returned.
        String time=""+hhText+hours+":"+mmText+minutes+":"+ssText+seconds+":"+ccText+m;
        return total;
    }

}
