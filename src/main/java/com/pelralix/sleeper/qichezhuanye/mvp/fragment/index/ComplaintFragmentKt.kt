package com.pelralix.sleeper.qichezhuanye.mvp.fragment.index
