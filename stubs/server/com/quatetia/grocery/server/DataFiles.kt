// Part of GroceryServer (the stand-in for the app's server and the barcode look-up API on this
// machine): the read-only data served from plain files in the data folder: catalogue.json
// (categories, icons, items, units), recipes.json, products.json (barcode look-up) and uploads/
// (placeholder PNG images). The files hold paths only ("uploads/..."); URLs pointing at this
// server are built when answering.
package com.quatetia.grocery.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

class DataFiles private constructor(
    private val dir: File,
    private val catalogue: JsonObject,
    private val recipes: List<JsonObject>,
    private val products: JsonObject
) {
    companion object {
        fun load(dir: File): DataFiles {
            require(dir.isDirectory) { "Grocery server data folder not found: ${dir.absolutePath} (set -Dgrocery.server.data)" }
            fun read(name: String): JsonElement = File(dir, name).reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }
            return DataFiles(
                dir,
                read("catalogue.json").asJsonObject,
                read("recipes.json").asJsonArray.map { it.asJsonObject },
                read("products.json").asJsonObject
            )
        }
    }

    private fun url(base: String, path: String) = if (path.startsWith("http")) path else base + path.trimStart('/')

    /** GET dashboard/get_all_data: {categories, icons, items, units} with icon URLs on this server. */
    fun allData(req: Request): Reply {
        val icons = catalogue.getAsJsonArray("icons")
        val iconUrls = HashMap<Int, String>()
        val iconsOut = JsonArray()
        for (icon in icons.map { it.asJsonObject }) {
            val id = icon.get("id").asInt
            val link = url(req.baseUrl, icon.get("icon").asString)
            iconUrls[id] = link
            iconsOut.add(JsonObject().apply { addProperty("id", id); addProperty("icon", link) })
        }
        val defaultIcon = url(req.baseUrl, catalogue.get("default_icon").asString)
        val categoriesOut = JsonArray()
        for (category in catalogue.getAsJsonArray("categories").map { it.asJsonObject }) {
            val iconId = category.get("icon_id").asInt
            categoriesOut.add(JsonObject().apply {
                addProperty("id", category.get("id").asInt)
                addProperty("name", category.get("name").asString)
                addProperty("default_icon", iconUrls[iconId] ?: defaultIcon)
                addProperty("icon_id", iconId)
            })
        }
        val data = JsonObject()
        data.add("categories", categoriesOut)
        data.add("icons", iconsOut)
        data.add("items", catalogue.getAsJsonArray("items").deepCopy())
        data.add("units", catalogue.getAsJsonArray("units").deepCopy())
        return Reply.ok(data, "Data fetched successfully")
    }

    private fun minutes(recipe: JsonObject, key: String) = recipe.get(key)?.asString?.trim()?.toIntOrNull() ?: Int.MAX_VALUE

    /** GET recipes/get_all_recipes?order_by=&search=&per_page=&page= : one page of recipe summaries.
     *  order_by: name (A-Z), created_at (newest first), cook_time / preparation_time (fewest
     *  minutes first); anything else keeps the file's order. Ties keep the file's order. */
    fun recipeList(req: Request): Reply {
        val search = req.param("search").trim()
        val perPage = req.param("per_page").toIntOrNull()?.takeIf { it > 0 } ?: 10
        val page = req.param("page").toIntOrNull()?.takeIf { it > 0 } ?: 1
        var list = recipes.filter { search.isEmpty() || it.get("name").asString.contains(search, ignoreCase = true) }
        list = when (req.param("order_by").trim().lowercase()) {
            "name" -> list.sortedBy { it.get("name").asString.lowercase() }
            "created_at" -> list.sortedByDescending { it.get("created_at")?.asString ?: "" }
            "cook_time" -> list.sortedBy { minutes(it, "cook_time") }
            "preparation_time" -> list.sortedBy { minutes(it, "preparation_time") }
            else -> list
        }
        val total = list.size
        val pageItems = list.drop((page - 1) * perPage).take(perPage)
        val out = JsonArray()
        for (recipe in pageItems) out.add(JsonObject().apply {
            addProperty("id", recipe.get("id").asInt)
            addProperty("name", recipe.get("name").asString)
            addProperty("recipe_icon", url(req.baseUrl, recipe.get("recipe_icon").asString))
        })
        val data = JsonObject().apply {
            addProperty("page", page)
            addProperty("per_page", perPage)
            add("recipes", out)
            addProperty("search_value", search)
            addProperty("total_count", total)
            addProperty("total_page", (total + perPage - 1) / perPage)
        }
        return Reply.ok(data, "Recipes fetched successfully")
    }

    /** GET recipes/get_recipe/{id}: the recipe detail; unknown id refused with status code 404. */
    fun recipeDetail(req: Request, idText: String): Reply {
        val id = idText.trim().toIntOrNull()
        val recipe = recipes.firstOrNull { it.get("id").asInt == id } ?: return Reply.refuse(404, "Recipe not found")
        val data = JsonObject().apply {
            addProperty("id", recipe.get("id").asInt)
            addProperty("name", recipe.get("name").asString)
            addProperty("recipe_icon", url(req.baseUrl, recipe.get("recipe_icon").asString))
            addProperty("preparation_time", recipe.get("preparation_time").asString)
            addProperty("cook_time", recipe.get("cook_time").asString)
            addProperty("number_of_serving", recipe.get("number_of_serving").asInt)
            add("recipe_items", recipe.getAsJsonArray("recipe_items").deepCopy())
            add("steps", JsonArray().apply {
                recipe.getAsJsonArray("steps").forEach { step -> add(JsonObject().apply { addProperty("step", step.asString) }) }
            })
        }
        return Reply.ok(data, "Recipe fetched successfully")
    }

    /** GET /v2/products?key=...&barcode=N : the outside look-up's format, no envelope; unknown -> HTTP 404. */
    fun barcode(req: Request): Reply {
        val wanted = req.param("barcode").trim().toLongOrNull()
            ?: return Reply.json(JsonObject().apply { addProperty("error", "barcode must be a number") }, 400)
        val entry = products.entrySet().firstOrNull { it.key.trim().toLongOrNull() == wanted }
            ?: return Reply.json(JsonObject().apply { add("products", JsonArray()) }, 404)
        val product = entry.value.asJsonObject
        val out = JsonObject().apply {
            addProperty("product_name", product.get("product_name").asString)
            addProperty("category", product.get("category").asString)
            addProperty("description", product.get("description").asString)
            add("images", JsonArray().apply { product.getAsJsonArray("images").forEach { add(url(req.baseUrl, it.asString)) } })
        }
        return Reply.json(JsonObject().apply { add("products", JsonArray().apply { add(out) }) })
    }

    /** GET /uploads/... : a file under data/uploads (no way out of that folder). */
    fun upload(path: String): Reply {
        val root = File(dir, "uploads").canonicalFile
        val file = File(root, path.removePrefix("/uploads/")).canonicalFile
        if (!file.path.startsWith(root.path + File.separator) || !file.isFile) {
            return Reply(404, "Not found".toByteArray(), "text/plain; charset=utf-8")
        }
        val type = when (file.extension.lowercase()) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            else -> "application/octet-stream"
        }
        return Reply(200, file.readBytes(), type)
    }
}
