package net.bravivan.yilive.main.circle.entity;

//查询页
public class NoCircle {
}
