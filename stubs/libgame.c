/* Stand-in for the cocos2d-x game library "game" that BalanceGame loads: empty, the engine is not rebuilt. */
