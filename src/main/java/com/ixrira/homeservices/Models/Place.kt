/*
 * Holds one result, where a rating of -1 marks a place with no rating.
 */
package com.ixrira.homeservices.Models

data class Place(val placeId: String, val name : String, val rating: Int, val address : String)
