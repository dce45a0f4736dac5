/*
 * Holds one bus trip from a search result: trip code, route, departure time, from and till stops,
 * fares, distance, seats, journey date and hours, corporation and a URL, plus an optional list of
 * RouteDetail entries. Every value, including fares and distance, is kept as text exactly as set.
 * The nested Comparators sort trips by departure time. Both parse departureTimeOrigin with the
 * "HH:mm" pattern through Utils.formatDateByPattern and compare the resulting Dates: TIME_ASC puts
 * the earliest first and TIME_DESC the latest first.
 */
package com.ixtadex.gsrtc.bus.models;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BusDetail implements Serializable {

    /**
     * All values are strings; nothing here parses the fares, kilometres or seat count, so callers
     * must convert them before doing any arithmetic.
     */
    private String busTypeName, tripCodeNo, departureTimeOrigin, fromStopName,
            tillStopName, adultFare, childFare, totalKM, seatAvailable, routeNo, journeyDate, journeyHours,
            corporation, url;

    /**
     * Null until setRouteList is called; toString then prints "routeList=null".
     */
    private List<RouteDetail> routeList;

    public BusDetail() {
    }

    public String getBusTypeName() {
        return busTypeName;
    }

    public String getTripCodeNo() {
        return tripCodeNo;
    }

    public String getDepartureTimeOrigin() {
        return departureTimeOrigin;
    }

    public String getFromStopName() {
        return fromStopName;
    }

    public String getTillStopName() {
        return tillStopName;
    }


    public String getAdultFare() {
        return adultFare;
    }

    public String getChildFare() {
        return childFare;
    }

    public String getTotalKM() {
        return totalKM;
    }


    public String getSeatAvailable() {
        return seatAvailable;
    }

    public String getRouteNo() {
        return routeNo;
    }

    public String getJourneyDate() {
        return journeyDate;
    }

    public String getJourneyHours() {
        return journeyHours;
    }

    public String getCorporation() {
        return corporation;
    }

    public String getUrl() {
        return url;
    }

    public List<RouteDetail> getRouteList() {
        return routeList;
    }

    public void setBusTypeName(String busTypeName) {
        this.busTypeName = busTypeName;
    }

    public void setTripCodeNo(String tripCodeNo) {
        this.tripCodeNo = tripCodeNo;
    }

    public void setDepartureTimeOrigin(String departureTimeOrigin) {
        this.departureTimeOrigin = departureTimeOrigin;
    }

    public void setFromStopName(String fromStopName) {
        this.fromStopName = fromStopName;
    }

    public void setTillStopName(String tillStopName) {
        this.tillStopName = tillStopName;
    }

    public void setRouteNo(String routeNo) {
        this.routeNo = routeNo;
    }

    public void setJourneyDate(String journeyDate) {
        this.journeyDate = journeyDate;
    }

    public void setJourneyHours(String journeyHours) {
        this.journeyHours = journeyHours;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRouteList(List<RouteDetail> routeList) {
        this.routeList = routeList;
    }

    public void setAdultFare(String adultFare) {
        this.adultFare = adultFare;
    }

    public void setChildFare(String childFare) {
        this.childFare = childFare;
    }

    public void setTotalKM(String totalKM) {
        this.totalKM = totalKM;
    }

    public void setSeatAvailable(String seatAvailable) {
        this.seatAvailable = seatAvailable;
    }

    public void setCorporation(String corporation) {
        this.corporation = corporation;
    }

    @Override
    public String toString() {
        return "BusDetail [busTypeName=" + busTypeName + ", tripCodeNo="
                + tripCodeNo + ", departureTimeOrigin=" + departureTimeOrigin
                + ", fromStopName=" + fromStopName + ", tillStopName="
                + tillStopName + ", adultFare="
                + adultFare + ", childFare=" + childFare + ", totalKM="
                + totalKM + ", seatAvailable=" + seatAvailable + ", routeNo="
                + routeNo + ", journeyDate=" + journeyDate + ", journeyHours="
                + journeyHours + ", corporation=" + corporation
                + ", routeList=" + routeList + "]";
    }

    /**
     * Shared comparator instances for List.sort or Collections.sort. Both read only
     * departureTimeOrigin and keep no state between calls.
     */
    public static class Comparators {

        public static Comparator<BusDetail> TIME_ASC = new TimeAscComparator();
        public static Comparator<BusDetail> TIME_DESC = new TimeDescComparator();

        static class TimeAscComparator implements Comparator<BusDetail> {
            @Override
            public int compare(BusDetail busDetail, BusDetail t1) {
                // Only hours and minutes are parsed, so the date plays no part: a trip leaving at
                // "00:30" sorts before one leaving at "23:10".
                String pattern = "HH:mm";
                int res = 0;
                try {
                    Date busDetailDate = Utils.formatDateByPattern(pattern, busDetail.getDepartureTimeOrigin());
                    Date t1Date = Utils.formatDateByPattern(pattern, t1.getDepartureTimeOrigin());
                    // For example, "06:15" against "09:40" gives a negative result, so the 06:15
                    // trip comes first.
                    res = busDetailDate.compareTo(t1Date);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return res;
            }
        }

        static class TimeDescComparator implements Comparator<BusDetail> {
            @Override
            public int compare(BusDetail busDetail, BusDetail t1) {
                String pattern = "HH:mm";
                int res = 0;
                try {
                    Date busDetailDate = Utils.formatDateByPattern(pattern, busDetail.getDepartureTimeOrigin());
                    Date t1Date = Utils.formatDateByPattern(pattern, t1.getDepartureTimeOrigin());
                    // The operands are swapped relative to TimeAscComparator, so "09:40" now sorts
                    // before "06:15".
                    res = t1Date.compareTo(busDetailDate);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return res;
            }
        }
    }
}
