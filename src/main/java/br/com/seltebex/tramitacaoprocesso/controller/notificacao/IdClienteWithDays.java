/*
 * Pairs a client id with the weekdays on which that client's pending-items email should go out;
 * the scheduler keeps an entry only when today is in its list.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao;

import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.DiasSemanaConverter;

import jakarta.persistence.Convert;

import java.time.DayOfWeek;
import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class IdClienteWithDays {

    private UUID idCliente;
    /**
     * The JPA attribute converter maps this weekday list to and from one stored column value.
     */
    @Convert(converter = DiasSemanaConverter.class)
    private List<DayOfWeek> listaDias;

    public IdClienteWithDays(UUID idCliente, List<DayOfWeek> listaDias) {
        this.idCliente = idCliente;
        this.listaDias = listaDias;
    }
}
