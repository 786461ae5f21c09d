// Stand-in for the host (Brigadier): a small command tree that really parses and dispatches.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {}
