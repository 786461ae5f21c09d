package com.example.clocktowerlevels.feedback;

/** An amount of XP and why it was given. */
public record XpGrant(long amount, String reason) {}
