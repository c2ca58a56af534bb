/*
 * Turns a "lat,lng" string into a place name. It uses Geocoder when one is present and returns the
 * first result's locality; otherwise it formats both coordinates as degrees, minutes and seconds.
 */
package com.ixlalor.mobile.android.sharebox.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

	/**
	 * Each step truncates toward zero. For example, 48.8584 gives 48°51'30", and for negative
	 * input every part carries the sign, so -2.5 gives -2°-30'0".
	 */
	private static String decimalToDMS(double coord) {
		int degrees = (int) coord;
		coord = coord % 1;
		coord = coord * 60;
		int minutes = (int) coord;
		coord = coord % 1;
		coord = coord * 60;
		int seconds = (int) coord;
		return String.valueOf(degrees) + "°" + String.valueOf(minutes) + "'" + String.valueOf(seconds) + "\"";
	}

	public static String getCity(final Context context, Object sphoto_photo) {
		// A non-String argument, fewer than two comma-separated parts or an unparsable number
		// throws here, and none of these is caught.
		final String photo = (String) sphoto_photo;

		final String[] photoCoord = photo.split(",");
		final double lat = Double.parseDouble(photoCoord[0]);
		final double lng = Double.parseDouble(photoCoord[1]);

		final Geocoder gcd = new Geocoder(context, Locale.getDefault());
		if (Geocoder.isPresent()) { // retrieve address and associated city
			try {
				// The locality of the first match is returned and may be null. The coordinate
				// fallback below is used when there is no geocoder, no match or an IOException.
				final List<Address> addresses = gcd.getFromLocation(lat, lng, 1);
				if (addresses != null && !addresses.isEmpty()) {
					return addresses.get(0).getLocality();
				}
			} catch (final IOException e) {
				ShareBoxLogger.e(context, "error while getting city from location", e);
			}
		}

		// use geoloc if not available
		return decimalToDMS(lat) + " " + decimalToDMS(lng);
	}

}
