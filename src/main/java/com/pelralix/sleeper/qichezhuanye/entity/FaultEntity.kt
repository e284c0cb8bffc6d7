/*
 * Declares an empty class with no properties, members or constructor parameters.
 */
package com.pelralix.sleeper.qichezhuanye.entity

class FaultEntity
