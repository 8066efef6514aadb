/*
 * Holds one dated expense record: a day given as separate year, month and day ints, ten category
 * amounts, and a separately stored amountCharge. Values go in and out through plain accessors with
 * no checks. getAmount derives a total from the ten categories on each call, so the stored and
 * computed totals are independent of each other.
 */
package com.gartanor.girl.model;

public class ChargeItem {
	private int id;
	/**
	 * Year, month and day are stored exactly as set, with no range check and no link to a calendar
	 * date.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * This field and the nine after it, except amountCharge, are the categories summed by
	 * getAmount; a new category has to be added to that sum as well.
	 */
	private float trafficCharge;
	private float mealCharge;
	private float hairdressingCharge;
	private float societyCharge;
	private float dailyLifeCharge;
	private float dressingCharge;
	private float loanCharge;
	private float otherCharge;
	/**
	 * Written and read only through its own accessors; for example, ten categories of 1.0 give
	 * getAmount 10.0 while this stays 0.0 until set.
	 */
	private float amountCharge;
	private float tourCharge;
	private float amusementCharge;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public float getTrafficCharge() {
		return trafficCharge;
	}
	public void setTrafficCharge(float trafficCharge) {
		this.trafficCharge = trafficCharge;
	}
	public float getMealCharge() {
		return mealCharge;
	}
	public void setMealCharge(float mealCharge) {
		this.mealCharge = mealCharge;
	}
	
	public float getHairdressingCharge() {
		return hairdressingCharge;
	}
	public void setHairdressingCharge(float hairdressingCharge) {
		this.hairdressingCharge = hairdressingCharge;
	}
	public float getSocietyCharge() {
		return societyCharge;
	}
	public void setSocietyCharge(float societyCharge) {
		this.societyCharge = societyCharge;
	}
	public float getDressingCharge() {
		return dressingCharge;
	}
	public void setDressingCharge(float dressingCharge) {
		this.dressingCharge = dressingCharge;
	}
	public float getTourCharge() {
		return tourCharge;
	}
	public void setTourCharge(float tourCharge) {
		this.tourCharge = tourCharge;
	}
	
	public float getAmusementCharge() {
		return amusementCharge;
	}
	public void setAmusementCharge(float amusementCharge) {
		this.amusementCharge = amusementCharge;
	}
	public float getDailyLifeCharge() {
		return dailyLifeCharge;
	}
	public void setDailyLifeCharge(float dailyLifeCharge) {
		this.dailyLifeCharge = dailyLifeCharge;
	}
	public float getLoanCharge() {
		return loanCharge;
	}
	public void setLoanCharge(float loanCharge) {
		this.loanCharge = loanCharge;
	}
	public float getOtherCharge() {
		return otherCharge;
	}
	public void setOtherCharge(float otherCharge) {
		this.otherCharge = otherCharge;
	}
	public float getAmountCharge() {
		return amountCharge;
	}
	public void setAmountCharge(float amountCharge) {
		this.amountCharge = amountCharge;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	/**
	 * Sums the ten categories; the stored amountCharge is left out. Float addition rounds, so
	 * 0.1f + 0.2f need not equal 0.3f exactly.
	 */
	public float getAmount(){
		// All operands are float, so the sum stays float: traffic 120.5 plus meal 30.25 with the
		// rest zero gives 150.75.
		return trafficCharge+mealCharge+hairdressingCharge+societyCharge+dailyLifeCharge+dressingCharge+loanCharge+otherCharge + amusementCharge + tourCharge;
	}
}
