package com.quatetia.grocery.base
