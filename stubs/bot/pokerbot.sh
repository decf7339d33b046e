#!/bin/sh
# Stand-in for a team's bot: runs the bot that scons built here on the engine's port ($1).
cd "$(dirname "$0")" && exec ./bot "$1"
