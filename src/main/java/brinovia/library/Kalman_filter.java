/*
 * Scalar Kalman filter that blends each reading with the previous estimate, weighted by process
 * noise Q and measurement noise R.
 */
package brinovia.library;

public class Kalman_filter {
	private double Q;
	private double R;
	private double x_est_last = -1;
	private double x_temp_est = 0;
	private double P_last = 0;
	private double P_temp = 0;
	
	public Kalman_filter(double q_in, double r_in) {
		Q = q_in;
		R = r_in;
	}
	
	public void reset_filter(double x_in) {
		x_est_last = x_in;
		P_last = 0;
		x_temp_est = 0;
		P_temp = 0;
	}
	
	public double do_filter(double x_in) {
		// The value -1 marks that no estimate exists yet, so the first reading seeds the filter.
		if(x_est_last == -1) {
			x_est_last = x_in;
		}
		
		x_temp_est = x_est_last;
		P_temp = P_last + Q;
		
		double K = P_temp * (1.0/(P_temp + R));
		double x_est = x_temp_est + K * (x_in - x_temp_est);
		double P = (1- K) * P_temp;

		P_last = P;
		x_est_last = x_est;
		
		return x_est;
	}
	
}
