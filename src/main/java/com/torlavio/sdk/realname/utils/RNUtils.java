package com.torlavio.sdk.realname.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class RNUtils {

    /**
     * Full years between the birth date in the ID card (digits 7 to 14) and time, in milliseconds,
     * by Beijing time.
     */
    public static int getAgeByIdCard(String idCard, long time) {
        // Needs at least 14 characters and a real date. Otherwise it throws: a string index error
        // or a DateTimeParseException.
        LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        // Taken in Beijing time, so a birthday starts at Beijing midnight whatever the device
        // zone.
        LocalDate at = Instant.ofEpochMilli(time).atZone(ZoneId.of("Asia/Shanghai")).toLocalDate();
        // Counts full years only. Born 2008-05-12, this gives 17 on 2026-05-11 and 18 on
        // 2026-05-12.
        return Period.between(birth, at).getYears();
    }
}
