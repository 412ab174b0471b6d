/*
 * Answers whether a date is a holiday for a client. It loads that client's holidays for the date's
 * year through FeriadoDAO as the integration user, once per client and year, and keeps them in a
 * per-instance cache.
 */
package br.com.seltebex.tramitacaoprocesso.controller.comum;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.model.feriado.FeriadoDAO;
import br.com.seltebex.tramitacaoprocesso.model.feriado.FeriadoModel;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class FeriadoControlador {

    /**
     * A plain HashMap that is never evicted, so entries live as long as this instance.
     */
    private final Map<ChaveFeriado, Set<LocalDate>> cache = new HashMap<>();

    public boolean ehFeriado(LocalDateTime data, UUID idCliente) {
        // Calling atZone and then toLocalDate yields the same calendar date as data itself.
        LocalDate dataConvertida = data.atZone(ZoneId.systemDefault()).toLocalDate();
        return datasDeFeriado(idCliente, data.getYear()).contains(dataConvertida);
    }

    private Set<LocalDate> datasDeFeriado(UUID idCliente, Integer ano) {
        // The record key compares by idCliente and ano, so carregar runs only on the first query
        // for each pair.
        return cache.computeIfAbsent(new ChaveFeriado(idCliente, ano), this::carregar);
    }

    private Set<LocalDate> carregar(ChaveFeriado chave) {
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
            // If loading throws, computeIfAbsent stores nothing, so the next call retries the
            // query.
            return new FeriadoDAO(conexao).listarFeriadosPorIdClienteEAno(chave.idCliente(), chave.ano())
                    .stream()
                    .map(FeriadoModel::getData)
                    .collect(Collectors.toSet());
        }
    }

    private record ChaveFeriado(UUID idCliente, Integer ano) {
    }
}
