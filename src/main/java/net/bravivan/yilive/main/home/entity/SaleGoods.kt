/*
 * Declares an empty class with no fields or methods.
 */
package net.bravivan.yilive.main.home.entity

class SaleGoods
