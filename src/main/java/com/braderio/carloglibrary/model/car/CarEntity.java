package com.braderio.carloglibrary.model.car;

/**
 * The user's car: its make, model and year, as kept in the car table and sent with the registration.
 */
public class CarEntity {

	/**
	 * The fields are boxed, so an unset value is null.
	 */
	private Long carId;
	private String make;
	private String model;
	private Integer year;

	public Long getCarId() {
		return carId;
	}
	public void setCarId(Long carId) {
		this.carId = carId;
	}
	public String getMake() {
		return make;
	}
	public void setMake(String make) {
		this.make = make;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public Integer getYear() {
		return year;
	}
	public void setYear(Integer year) {
		this.year = year;
	}
}
